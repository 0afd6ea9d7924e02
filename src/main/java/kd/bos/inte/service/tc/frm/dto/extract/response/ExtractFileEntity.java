/*
 * Holds what extraction produced for one file: descriptive strings for its attributes,
 * inheritance, dependencies, extension marker and version, plus the list of ExtractWordEntity
 * terms taken from it. It adds these to the shared ExecuteFileEntity fields. The word list starts
 * as an empty ArrayList, while every string field starts null.
 */
package kd.bos.inte.service.tc.frm.dto.extract.response;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ExecuteFileEntity;

public class ExtractFileEntity extends ExecuteFileEntity {

    /**
     * 文件属性
     */
    private String  fileAttr;

    /**
     * 文件继承关系
     */
    private String  fileInherit;

    /**
     * 文档依赖关系
     */
    private String fileDependence;

    /**
     * 扩展的isv信息标识
     * */
    private String fileIsv;

    /**
     * 文档版本
     * */
    private String fileVersion;

    /***
     * 抽取的词条
     */
    private List<ExtractWordEntity> extractWordEntities = new ArrayList<>();

    public String getFileAttr() {
        return fileAttr;
    }

    public String getFileInherit() {
        return fileInherit;
    }

    public String getFileDependence() {
        return fileDependence;
    }

    public String getFileIsv() {
        return fileIsv;
    }

    public String getFileVersion() {
        return fileVersion;
    }


    /**
     * Returns the live list, so adding terms through it fills this entity directly; it is only
     * null if setExtractWordEntities was given null.
     */
    public List<ExtractWordEntity> getExtractWordEntities() {
        return extractWordEntities;
    }

    public void setFileAttr(String fileAttr) {
        this.fileAttr = fileAttr;
    }

    public void setFileInherit(String fileInherit) {
        this.fileInherit = fileInherit;
    }

    public void setFileDependence(String fileDependence) {
        this.fileDependence = fileDependence;
    }

    public void setFileIsv(String fileIsv) {
        this.fileIsv = fileIsv;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    /**
     * Replaces the list wholesale; the previous list, including any terms already added, is no
     * longer referenced by this entity.
     */
    public void setExtractWordEntities(List<ExtractWordEntity> extractWordEntities) {
        this.extractWordEntities = extractWordEntities;
    }
}
