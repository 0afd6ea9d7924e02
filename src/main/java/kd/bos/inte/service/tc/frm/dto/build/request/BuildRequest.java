/*
 * Holds the target language and the resource entities to build, as an OpenAPI request model. The
 * javax.validation annotations reject a blank lang or an empty entity list only when a validator
 * runs; the accessors themselves neither copy nor check anything.
 */
package kd.bos.inte.service.tc.frm.dto.build.request;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class BuildRequest implements Serializable {
    /**
     * 构建的目标语言
     */
    @ApiParam(value = "lang", required = true)
    @NotBlank
    private String lang;

    /**
     * 构建的资源实体
     * */
    @ApiParam(value = "buildResourceEntities", required = true)
    @NotEmpty
    private List<BuildResourceEntity> buildResourceEntities;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this request.
     */
    public List<BuildResourceEntity> getBuildResourceEntities() {
        return buildResourceEntities;
    }

    public void setBuildResourceEntities(List<BuildResourceEntity> buildResourceEntities) {
        this.buildResourceEntities = buildResourceEntities;
    }
}
