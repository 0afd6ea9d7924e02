/*
 * Pairs a target language code with the translated text for it; ExtractWordEntity keeps a list of
 * these per term.
 */
package kd.bos.inte.service.tc.frm.dto.extract.response;

import java.io.Serializable;

public class TargetTranslation implements Serializable {
    /**
     * Package-private rather than private, so classes in this package can read or write both
     * fields without the accessors.
     */
    String targetLang;
    String targetText;

    public String getTargetLang() {
        return targetLang;
    }

    public String getTargetText() {
        return targetText;
    }

    public void setTargetLang(String targetLang) {
        this.targetLang = targetLang;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }
}
