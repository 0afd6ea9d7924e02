// Stand-in for the Kingdee Cosmic platform: which print templates and languages to read.
package kd.bos.print.service.webapi;

public class PrintMultiLangParam {

    private String tplIds;
    private String langs;
    private boolean allLang;

    public String getTplIds() {
        return tplIds;
    }

    public void setTplIds(String tplIds) {
        this.tplIds = tplIds;
    }

    public String getLangs() {
        return langs;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public boolean isAllLang() {
        return allLang;
    }

    public void setAllLang(boolean allLang) {
        this.allLang = allLang;
    }
}
