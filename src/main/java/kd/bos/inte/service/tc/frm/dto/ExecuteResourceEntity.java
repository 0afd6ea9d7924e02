/*
 * Serializable holder of a single resource file type string, with no other state; the value is
 * null until set.
 */
package kd.bos.inte.service.tc.frm.dto;

import java.io.Serializable;

/**
 * 资源实体
 */
public class ExecuteResourceEntity implements Serializable {

    /**
     * 资源文件类型
     */
    private String resourceFileType;

    public String getResourceFileType() {
        return resourceFileType;
    }

    public void setResourceFileType(String resourceFileType) {
        this.resourceFileType = resourceFileType;
    }
}
