/*
 * Serializable pair that maps the key of a source entry to its translated text; both fields start
 * as null and change only through the setters, with no validation of either value.
 */
package kd.bos.inte.service.tc.frm.dto.apply.request;

import java.io.Serializable;

public class ApplyWordEntity implements Serializable {

    /**
     * 词条的key
     */
    private String srcKey;

    /**
     * 译文
     */
    private String targetText;

    public String getSrcKey() {
        return srcKey;
    }

    public void setSrcKey(String srcKey) {
        this.srcKey = srcKey;
    }

    public String getTargetText() {
        return targetText;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }
}
