/*
 * Serializable filter describing which resources a task covers. It narrows from domain and module
 * down to resource, word type, word data type and resource file type, and adds the execution stage
 * as a MatchStateEnum. All seven fields start null, and each setter stores its value as given, so
 * any combination may be filled in. Nothing in the class ties a module to its domain or a resource
 * to its module, so callers must keep those levels consistent.
 */
package kd.bos.inte.service.tc.frm.dto;

import java.io.Serializable;

import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;

/**
 * 资源范围：领域、模块、资源、词条类型、词条数据类型、资源文件类型及执行阶段
 */
public class ResourceScope implements Serializable {

    /**
     * 领域标识
     */
    private String domainIdentifier;

    /**
     * 模块标识（应用编码）
     */
    private String moduleIdentifier;

    /**
     * 资源标识
     */
    private String resourceIdentifier;

    /**
     * 词条类型
     */
    private String wordType;

    /**
     * 词条数据类型
     */
    private String wordDataType;

    /**
     * 资源文件类型
     */
    private String resourceFileType;

    /**
     * 执行阶段 EXTRACT/APPLY/BUILD
     */
    private MatchStateEnum matchTime;

    public String getDomainIdentifier() {
        return domainIdentifier;
    }

    public void setDomainIdentifier(String domainIdentifier) {
        this.domainIdentifier = domainIdentifier;
    }

    public String getModuleIdentifier() {
        return moduleIdentifier;
    }

    public void setModuleIdentifier(String moduleIdentifier) {
        this.moduleIdentifier = moduleIdentifier;
    }

    public String getResourceIdentifier() {
        return resourceIdentifier;
    }

    public void setResourceIdentifier(String resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }

    public String getWordType() {
        return wordType;
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }

    public String getWordDataType() {
        return wordDataType;
    }

    public void setWordDataType(String wordDataType) {
        this.wordDataType = wordDataType;
    }

    public String getResourceFileType() {
        return resourceFileType;
    }

    public void setResourceFileType(String resourceFileType) {
        this.resourceFileType = resourceFileType;
    }

    public MatchStateEnum getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(MatchStateEnum matchTime) {
        this.matchTime = matchTime;
    }
}
