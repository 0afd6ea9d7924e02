/*
 * Request model for building resources: it adds a list of BuildResourceScope entries to the fields
 * inherited from ExecuteResourceEntity, and it is serializable for transfer between services.
 */
package kd.bos.inte.service.tc.frm.dto.build.request;

import java.io.Serializable;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ExecuteResourceEntity;
import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class BuildResourceEntity extends ExecuteResourceEntity implements Serializable {

    /**
     * Null until set, unlike the result list in each scope, which starts out empty.
     */
    private List<BuildResourceScope> buildResourceScopes;

    public List<BuildResourceScope> getBuildResourceScopes() {
        return buildResourceScopes;
    }

    public void setBuildResourceScopes(List<BuildResourceScope> buildResourceScopes) {
        this.buildResourceScopes = buildResourceScopes;
    }
}
