/*
 * Top-level extraction response, carrying the source language, the requested target languages, the
 * flag asking for existing translations, and the extracted resources. Every field starts null and
 * is set only through its setter, with no checks across fields.
 */
package kd.bos.inte.service.tc.frm.dto.extract.response;

import java.io.Serializable;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractResourceEntity;

public class ExtractResponse implements Serializable {
    /**
     * 源语言版本 en zh ...
     */
    private String lang;

    /**
     * Target language codes; nothing here stops this list from holding the source language or
     * repeats.
     */
    private List<String> targetLangs;

    /**
     * 是否需要提取已存在的翻译资源
     * */
    private Boolean extractTrans;

    /**
     * Resources reuse the request-side ExtractResourceEntity, so each one returns with its scopes
     * and their filled file results.
     */
    private List<ExtractResourceEntity> extractResourceEntities;

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTargetLangs(List<String> targetLangs) {
        this.targetLangs = targetLangs;
    }

    public void setExtractResourceEntities(List<ExtractResourceEntity> extractResourceEntities) {
        this.extractResourceEntities = extractResourceEntities;
    }

    public String getLang() {
        return lang;
    }

    public List<String> getTargetLangs() {
        return targetLangs;
    }

    public List<ExtractResourceEntity> getExtractResourceEntities() {
        return extractResourceEntities;
    }

    /**
     * Boxed Boolean: null means unset, and unboxing it then throws NullPointerException.
     */
    public Boolean getExtractTrans() {
        return extractTrans;
    }

    public void setExtractTrans(Boolean extractTrans) {
        this.extractTrans = extractTrans;
    }
}
