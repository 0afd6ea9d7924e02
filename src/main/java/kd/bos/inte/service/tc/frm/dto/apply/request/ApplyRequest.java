/*
 * Holds the target language and the resource entities to write back, as an OpenAPI request model.
 * The javax.validation annotations reject a blank lang or an empty entity list only when a
 * validator runs; the accessors themselves neither copy nor check anything.
 */
package kd.bos.inte.service.tc.frm.dto.apply.request;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class ApplyRequest implements Serializable {
    /**
     * 回填的目标语言
     */
    @ApiParam(value = "lang", required = true)
    @NotBlank
    private String lang;

    /**
     * 回填的资源实体
     * */
    @ApiParam(value = "applyResourceEntities", required = true)
    @NotEmpty
    private List<ApplyResourceEntity> applyResourceEntities;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this request.
     */
    public List<ApplyResourceEntity> getApplyResourceEntities() {
        return applyResourceEntities;
    }

    public void setApplyResourceEntities(List<ApplyResourceEntity> applyResourceEntities) {
        this.applyResourceEntities = applyResourceEntities;
    }
}
