// Stand-in for the Kingdee Cosmic platform: one print template's words, language -> JSON of key -> text.
package kd.bos.print.service.webapi;

import java.util.LinkedHashMap;
import java.util.Map;

public class PrintTplMultiLang {

    private String tplId;
    private Map<String, String> localeInfos = new LinkedHashMap<>();

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public Map<String, String> getLocaleInfos() {
        return localeInfos;
    }

    public void setLocaleInfos(Map<String, String> localeInfos) {
        this.localeInfos = localeInfos;
    }
}
