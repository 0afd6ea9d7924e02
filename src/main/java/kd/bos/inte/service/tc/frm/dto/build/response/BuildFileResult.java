/*
 * Carries the outcome for one file of a build run: whatever the inherited ExecuteFileResult holds,
 * plus a BuildFileEntity stored and returned as given.
 */
package kd.bos.inte.service.tc.frm.dto.build.response;

import java.io.Serializable;

import kd.bos.inte.service.tc.frm.dto.ExecuteFileResult;

public class BuildFileResult extends ExecuteFileResult implements Serializable {

    /**
     * 文件信息
     */
    private BuildFileEntity buildFileEntity;

    public BuildFileEntity getBuildFileEntity() {
        return buildFileEntity;
    }

    public void setBuildFileEntity(BuildFileEntity buildFileEntity) {
        this.buildFileEntity = buildFileEntity;
    }
}
