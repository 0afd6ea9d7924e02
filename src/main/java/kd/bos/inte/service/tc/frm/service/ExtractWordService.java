package kd.bos.inte.service.tc.frm.service;

import java.util.List;

import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractResourceScope;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractFileResult;

/**
 * @Descripton 词条提取的接口
 * @BelongsPackage kd.bos.inte.service.tc.frm.service
 */
public interface ExtractWordService {

    /**
     * 对模块资源的处理
     */
    List<ExtractFileResult> extractWords(ExtractResourceScope extractResourceScope);

}
