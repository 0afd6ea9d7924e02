// Stand-in for the Kingdee Cosmic platform: the words of some print templates.
package kd.bos.print.service.webapi;

import java.util.ArrayList;
import java.util.List;

public class PrintMultiLangData {

    private List<PrintTplMultiLang> tplLangs = new ArrayList<>();

    public List<PrintTplMultiLang> getTplLangs() {
        return tplLangs;
    }

    public void setTplLangs(List<PrintTplMultiLang> tplLangs) {
        this.tplLangs = tplLangs;
    }
}
