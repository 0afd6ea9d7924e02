/*
 * Top-level build response that pairs a language code with a list of per-resource
 * BuildResourceEntity objects. The list type comes from the build request package, so the same
 * resource shape appears on both sides.
 */
package kd.bos.inte.service.tc.frm.dto.build.response;

import java.io.Serializable;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.build.request.BuildResourceEntity;

public class BuildResponse  implements Serializable {

    /**
     * Language code for the whole response; it has no default and stays null until setLang is
     * called.
     */
    private String lang;

    /**
     * 资源级的回填返回结果返回
     */
    private List< BuildResourceEntity> buildResourceEntities;

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this response.
     */
    public List<BuildResourceEntity> getBuildResourceEntities() {
        return buildResourceEntities;
    }

    public void setBuildResourceEntities(List<BuildResourceEntity> buildResourceEntities) {
        this.buildResourceEntities = buildResourceEntities;
    }


    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

}
