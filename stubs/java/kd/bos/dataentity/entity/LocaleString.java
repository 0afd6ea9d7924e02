// Stand-in for the Kingdee Cosmic platform: a multi-language text held as language code -> text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;

    /** The stand-in's current language: the platform default. */
    static final String CURRENT_LANG = "zh_CN";

    public LocaleString() {
    }

    /** The text of the current language; when that one is missing, the first text held. */
    @Override
    public String getLocaleValue() {
        String value = get(CURRENT_LANG);
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }
}
