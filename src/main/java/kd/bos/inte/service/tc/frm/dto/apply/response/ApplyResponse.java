/*
 * Response of the apply step: one language value for the whole response and, for each resource, an
 * ApplyResourceEntity whose scopes carry the per-file results.
 */
package kd.bos.inte.service.tc.frm.dto.apply.response;

import java.io.Serializable;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyResourceEntity;

public class ApplyResponse implements Serializable {

    /**
     * Set once for the whole response rather than for each resource; the code performs no format
     * check.
     */
    private String lang;

    /**
     * 资源级的回填结果
     */
    private List<ApplyResourceEntity> applyResourceEntities;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public List<ApplyResourceEntity> getApplyResourceEntities() {
        return applyResourceEntities;
    }

    /**
     * Stores the list given; the field is null until this setter runs.
     */
    public void setApplyResourceEntities(List<ApplyResourceEntity> applyResourceEntities) {
        this.applyResourceEntities = applyResourceEntities;
    }
}
