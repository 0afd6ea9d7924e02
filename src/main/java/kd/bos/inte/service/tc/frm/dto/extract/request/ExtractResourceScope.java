/*
 * Describes one extraction scope within a resource: the source language, the target languages,
 * whether existing translations are wanted, and the file results gathered for the scope. It
 * extends ResourceScope and is marked with ApiModel; the result list starts empty while the other
 * fields start null.
 */
package kd.bos.inte.service.tc.frm.dto.extract.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ResourceScope;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractFileResult;
import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class ExtractResourceScope extends ResourceScope implements Serializable {

    private String srcLang;
    /**
     * Target language codes for this scope; null until set, and no check is made for duplicates or
     * overlap with srcLang.
     */
    private List<String> targetLang;
    /**
     * A Boolean wrapper, so it can be null as well as true or false; reading it into a primitive
     * boolean while unset throws NullPointerException.
     */
    private  Boolean extractTrans;
    /**
     * 提取文件
     */
    private List<ExtractFileResult> extractFileResults = new ArrayList<>(16);

    public Boolean getExtractTrans() {
        return extractTrans;
    }

    public void setExtractTrans(Boolean extractTrans) {
        this.extractTrans = extractTrans;
    }

    public List<ExtractFileResult> getExtractFileResults() {
        return extractFileResults;
    }

    public void setExtractFileResults(List<ExtractFileResult> extractFileResults) {
        this.extractFileResults = extractFileResults;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public List<String> getTargetLang() {
        return targetLang;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public void setTargetLang(List<String> targetLang) {
        this.targetLang = targetLang;
    }
}
