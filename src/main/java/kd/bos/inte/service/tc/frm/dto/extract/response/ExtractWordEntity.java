/*
 * Describes one extracted term: its key, source language and source text, the translations already
 * known for it, and grouping data that places it in categories, in a group and under a parent key.
 * Translations are a list of TargetTranslation pairs, so one term can carry several target
 * languages at once. Each field is a plain string or list passed through setters without
 * validation, and only the translation list has a non-null starting value.
 */
package kd.bos.inte.service.tc.frm.dto.extract.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtractWordEntity implements Serializable {

    /**
     * 当前词条的key
     */
    private String wordKey;

    /**
     * 源语言 范例： zh
     */
    private String srcLang;

    /**
     * 源文 范例：实体属性初始化
     */
    private String srcText;

    /**
     * 已有翻译的多语言: 范例：Entity attribute initialization
     */
    private List<TargetTranslation> targetTranslations = new ArrayList<>();

    /**
     * 词语分类
     * */
    private String  metaCategory;

    /**
     * 词条所属类型1P
     * */
    private String groupFirstType;

    /**
     * 词条所属类型2P
     * */
    private String groupSecondType;

    /**
     * 父级别的key
     * */
    private String groupSuperKey;

    /**
     * Has no descriptive comment; it is stored and returned exactly as given, beside the other
     * group fields.
     */
    private String groupProp;

    /***
     * 词条所属的组
     */
    private String groupKey;

    /**
     * Free-form string kept with the term; this class neither parses nor checks it.
     */
    private String wordExtra;

    public void setWordKey(String wordKey) {
        this.wordKey = wordKey;
    }

    public void setSrcLang(String srcLang) {
        this.srcLang = srcLang;
    }

    public void setSrcText(String srcText) {
        this.srcText = srcText;
    }

    /**
     * Replaces the empty list set at construction; passing null makes getTargetTranslations return
     * null.
     */
    public void setTargetTranslations(List<TargetTranslation> targetTranslations) {
        this.targetTranslations = targetTranslations;
    }


    public void setMetaCategory(String metaCategory) {
        this.metaCategory = metaCategory;
    }

    public void setGroupFirstType(String groupFirstType) {
        this.groupFirstType = groupFirstType;
    }

    public void setGroupSecondType(String groupSecondType) {
        this.groupSecondType = groupSecondType;
    }

    public void setGroupSuperKey(String groupSuperKey) {
        this.groupSuperKey = groupSuperKey;
    }

    public void setGroupProp(String groupProp) {
        this.groupProp = groupProp;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setWordExtra(String wordExtra) {
        this.wordExtra = wordExtra;
    }

    public String getWordKey() {
        return wordKey;
    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getSrcText() {
        return srcText;
    }

    /**
     * Returns the live list, so callers can append TargetTranslation entries without calling the
     * setter.
     */
    public List<TargetTranslation> getTargetTranslations() {
        return targetTranslations;
    }

    public String getMetaCategory() {
        return metaCategory;
    }

    public String getGroupFirstType() {
        return groupFirstType;
    }

    public String getGroupSecondType() {
        return groupSecondType;
    }

    public String getGroupSuperKey() {
        return groupSuperKey;
    }

    public String getGroupProp() {
        return groupProp;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getWordExtra() {
        return wordExtra;
    }
}
