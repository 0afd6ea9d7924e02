/*
 * Request for writing translations back into one file: the inherited file code and name, the
 * target language, and the list of ApplyWordEntity words to apply.
 */
package kd.bos.inte.service.tc.frm.dto.apply.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ExecuteFileEntity;

public class ApplyFileEntity extends ExecuteFileEntity implements Serializable {

    /**
     * 目标语言
     */
    private String targetLang;

    /**
     * 待回填的词条
     */
    private List<ApplyWordEntity> applyWordEntities = new ArrayList<>();

    public String getTargetLang() {
        return targetLang;
    }

    public void setTargetLang(String targetLang) {
        this.targetLang = targetLang;
    }

    /**
     * Returns the live list, which is empty until filled, so words can be added through the
     * getter. setApplyWordEntities replaces it by reference.
     */
    public List<ApplyWordEntity> getApplyWordEntities() {
        return applyWordEntities;
    }

    public void setApplyWordEntities(List<ApplyWordEntity> applyWordEntities) {
        this.applyWordEntities = applyWordEntities;
    }
}
