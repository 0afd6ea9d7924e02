/*
 * Serializable base for file-level requests, holding a file code and a file name. ApplyFileEntity
 * extends it with fields specific to applying translations.
 */
package kd.bos.inte.service.tc.frm.dto;

import java.io.Serializable;

/**
 * 资源文件信息
 */
public class ExecuteFileEntity implements Serializable {

    /**
     * 文件code
     */
    private String fileCode;

    /**
     * 文件名
     */
    private String fileName;

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
