/*
 * Carries the parameters of an extract call: the source language, the target languages, whether
 * existing translations are pulled too, and the resource entities to extract. The javax.validation
 * annotations require a non-blank language, non-empty lists and a non-null flag. @ApiParam exposes
 * the fields as sourceLang, targetLangs, extractTrans and extractResourceEntities.
 */
package kd.bos.inte.service.tc.frm.dto.extract.request;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ExtractRequest implements Serializable {
    /**
     * 源语言版本 en zh ...
     */
    @ApiParam(value = "sourceLang", required = true)
    @NotBlank
    private String lang;

    /**
     * 目标语言
     * */
    @ApiParam(value = "targetLangs", required = true)
    @NotEmpty
    private List<String> targetLangs;

    /**
     * 是否需要提取已有的翻译
     */
    @ApiParam(value = "extractTrans", required = true)
    @NotNull
    private Boolean extractTrans;

    /**
     * 抽取的资源实体
     * */
    @ApiParam(value = "extractResourceEntities", required = true)
    @NotEmpty
    private List<ExtractResourceEntity> extractResourceEntities;

    /**
     * Returns the source language, which the API names sourceLang rather than lang.
     */
    public String getLang() {
        return lang;
    }

    public List<String> getTargetLangs() {
        return targetLangs;
    }

    public List<ExtractResourceEntity> getExtractResourceEntities() {
        return extractResourceEntities;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTargetLangs(List<String> targetLangs) {
        this.targetLangs = targetLangs;
    }

    public void setExtractResourceEntities(List<ExtractResourceEntity> extractResourceEntities) {
        this.extractResourceEntities = extractResourceEntities;
    }

    /**
     * Returns the boxed Boolean, so a caller that unboxes it gets an exception if validation was
     * skipped and the field is null.
     */
    public Boolean getExtractTrans() {
        return extractTrans;
    }

    public void setExtractTrans(Boolean extractTrans) {
        this.extractTrans = extractTrans;
    }
}
