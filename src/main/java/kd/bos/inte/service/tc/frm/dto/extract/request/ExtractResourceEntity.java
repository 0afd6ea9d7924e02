/*
 * Request-side resource for extraction that extends ExecuteResourceEntity with a list of
 * ExtractResourceScope entries and is marked with ApiModel for the open API layer.
 */
package kd.bos.inte.service.tc.frm.dto.extract.request;

import java.io.Serializable;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ExecuteResourceEntity;
import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class ExtractResourceEntity extends ExecuteResourceEntity implements Serializable {

    /**
     * Starts null, unlike the file-result list in each scope, so callers must set it before
     * iterating.
     */
    private List<ExtractResourceScope> extractResourceScopes;

    public List<ExtractResourceScope> getExtractResourceScopes() {
        return extractResourceScopes;
    }

    public void setExtractResourceScopes(List<ExtractResourceScope> extractResourceScopes) {
        this.extractResourceScopes = extractResourceScopes;
    }
}
