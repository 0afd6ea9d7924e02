package kd.bos.inte.service.tc.frm.service;

import java.util.List;

import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyFileEntity;
import kd.bos.inte.service.tc.frm.dto.apply.response.ApplyFileResult;

/**
 * @Descripton 应用词条到源元数据的Service接口
 * @BelongsPackage kd.bos.inte.service.tc.frm.service
 */
public interface ApplyWordService {

    /**
     * 对应用词条文件的处理
     */
    List<ApplyFileResult> applyWords(List<ApplyFileEntity> applyFileEntities);

}
