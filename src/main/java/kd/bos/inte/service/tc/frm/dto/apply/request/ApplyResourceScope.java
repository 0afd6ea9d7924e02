/*
 * One scope of a resource being applied: the inherited ResourceScope fields plus the files waiting
 * to be filled back and the result for each of those files.
 */
package kd.bos.inte.service.tc.frm.dto.apply.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ResourceScope;
import kd.bos.inte.service.tc.frm.dto.apply.response.ApplyFileResult;
import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class ApplyResourceScope extends ResourceScope implements Serializable {

    /**
     * 待回填的文件
     */
    private List<ApplyFileEntity> applyFileEntities = new ArrayList<>(16);

    /**
     * 回填结果
     */
    private List<ApplyFileResult> applyFileResults = new ArrayList<>(16);

    public List<ApplyFileEntity> getApplyFileEntities() {
        // Returns the list this object holds, so entries added by the caller go straight into this
        // scope without a call to the setter.
        return applyFileEntities;
    }

    public void setApplyFileEntities(List<ApplyFileEntity> applyFileEntities) {
        // Replaces the default empty list; passing null makes the getter return null instead of an
        // empty list.
        this.applyFileEntities = applyFileEntities;
    }

    public List<ApplyFileResult> getApplyFileResults() {
        // Starts as an empty list, so code that collects results can add to it without first
        // creating one.
        return applyFileResults;
    }

    public void setApplyFileResults(List<ApplyFileResult> applyFileResults) {
        this.applyFileResults = applyFileResults;
    }
}
