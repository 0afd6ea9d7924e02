/*
 * Serializable bean for one enabled language, the element type that IInteService returns from its
 * language lists and from getUserLang. It holds an ID, a number such as zh_CN, a name, a short
 * code and a default flag.
 */
package kd.bos.inte.api;

import java.io.Serializable;

/**
 * 已启用的语言
 */
public class EnabledLang implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * 语言编码 范例：zh_CN
     */
    private String number;

    private String name;

    /**
     * 语言简码 范例：CN
     */
    private String langCode;

    /**
     * 是否默认语言
     */
    public Boolean isDefault = Boolean.FALSE;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        // A null argument is stored as FALSE, so a flag set through this setter reads back as true
        // or false, never null. The field itself is public and can still be written directly.
        this.isDefault = isDefault == null ? Boolean.FALSE : isDefault;
    }
}
