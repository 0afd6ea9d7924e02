/*
 * Result for one extracted file, adding an ExtractFileEntity and a separate list of
 * ExtractWordEntity to the inherited ExecuteFileResult.
 */
package kd.bos.inte.service.tc.frm.dto.extract.response;

import java.io.Serializable;
import java.util.List;

import kd.bos.inte.service.tc.frm.dto.ExecuteFileResult;

public class ExtractFileResult extends ExecuteFileResult implements Serializable {
    /**
     * 文件信息
     */
    private ExtractFileEntity extractFileEntity;


    /**
     * A second word list beside the one inside extractFileEntity; this one starts null, and
     * nothing here keeps the two in step.
     */
    private List<ExtractWordEntity> list;

    public ExtractFileEntity getExtractFileEntity() {
        return extractFileEntity;
    }

    public void setExtractFileEntity(ExtractFileEntity extractFileEntity) {
        this.extractFileEntity = extractFileEntity;
    }

    public List<ExtractWordEntity> getList() {
        return list;
    }

    public void setList(List<ExtractWordEntity> list) {
        this.list = list;
    }
}
