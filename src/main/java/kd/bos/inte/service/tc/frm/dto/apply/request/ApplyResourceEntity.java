/*
 * Request model for applying translated resources: it adds a list of ApplyResourceScope entries to
 * the fields inherited from ExecuteResourceEntity, and it is serializable so it can be passed
 * between services.
 */
package kd.bos.inte.service.tc.frm.dto.apply.request;

import java.io.Serializable;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ExecuteResourceEntity;
import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class ApplyResourceEntity extends ExecuteResourceEntity implements Serializable {

    /**
     * Null until the setter is called, because no empty list is created here, unlike the lists
     * inside ApplyResourceScope, so readers must check for null.
     */
    private List<ApplyResourceScope> applyResourceScopes;

    public List<ApplyResourceScope> getApplyResourceScopes() {
        return applyResourceScopes;
    }

    public void setApplyResourceScopes(List<ApplyResourceScope> applyResourceScopes) {
        this.applyResourceScopes = applyResourceScopes;
    }
}
