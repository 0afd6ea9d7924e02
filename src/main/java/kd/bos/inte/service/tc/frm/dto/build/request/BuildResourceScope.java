/*
 * One scope of a build: the inherited ResourceScope fields, the language the scope is built for,
 * and the results collected for its files. Here the language belongs to each scope, not to the
 * whole request.
 */
package kd.bos.inte.service.tc.frm.dto.build.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ResourceScope;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildFileResult;
import kd.bos.openapi.common.custom.annotation.ApiModel;

@ApiModel
public class BuildResourceScope extends ResourceScope implements Serializable {

    /**
     * 构建的目标语言
     */
    private String lang;

    /**
     * 构建结果
     */
    private List<BuildFileResult> buildFileResults = new ArrayList<>(16);

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public List<BuildFileResult> getBuildFileResults() {
        // Returns the list this object holds, starting empty, so results can be appended directly
        // without a call to the setter.
        return buildFileResults;
    }

    public void setBuildFileResults(List<BuildFileResult> buildFileResults) {
        // Replacing the list with null removes the empty default, and the getter then returns
        // null.
        this.buildFileResults = buildFileResults;
    }
}
