package kd.bos.inte.service.tc.frm.service;

import java.util.List;

import kd.bos.inte.service.tc.frm.dto.build.request.BuildResourceScope;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildFileResult;

/**
 * @Descripton 构建词条到正式表和资源词条包的Service接口
 * @BelongsPackage kd.bos.inte.service.tc.frm.service
 */
public interface BuildWordService {

    /**
     * 对待构建词条的处理
     */
    List<BuildFileResult> buildWords(BuildResourceScope buildResourceScope);

}
