/*
 * Serializable per-file outcome, matched to its request by fileCode, with a status string and a
 * failure message.
 */
package kd.bos.inte.service.tc.frm.dto;

import java.io.Serializable;

/**
 * 单个文件的执行结果
 */
public class ExecuteFileResult implements Serializable {

    /**
     * 文件code
     */
    private String fileCode;

    /**
     * 执行状态，见 ExecuteStateEnum
     */
    private String status;

    /**
     * Failure text, kept independently of status, so readers should check status before relying on
     * it.
     */
    private String failMsg;

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }
}
