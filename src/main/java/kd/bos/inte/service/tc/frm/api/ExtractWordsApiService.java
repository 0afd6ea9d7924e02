/*
 * Serves one POST endpoint under /tc/frame/ that checks an ExtractRequest and hands it to the
 * executor ExecuteFactory builds for the EXTRACT state. The executor's result is returned as a
 * CustomApiResult success, and any failure is reported with an ExecuteStateEnum code.
 */
package kd.bos.inte.service.tc.frm.api;

import java.io.Serializable;

import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractRequest;
import kd.bos.inte.service.tc.frm.execute.ExecuteFactory;
import kd.bos.inte.service.tc.frm.execute.Executor;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * @description: ExtractWordsApiService
 */
@ApiController(value = "tc", desc = "This is interface of the general framework for extract service")
@ApiMapping("/tc/frame/")
public class ExtractWordsApiService implements Serializable {
    /**
     * Written to only when execution throws, so the exception detail is logged and kept out of the
     * response.
     */
    private static final Log LOGGER = LogFactory.getLog(ExtractWordsApiService.class);

    @ApiPostMapping(value = "extractWords", desc = "Extract Words")
    public CustomApiResult<Object> extractWords(@ApiRequestBody(value = "requestParam") ExtractRequest requestParam) {
        // A null body returns 1001 at once and never reaches the factory.
        if (requestParam == null) {
            return CustomApiResult.fail(ExecuteStateEnum.REQUEST_NULL.getCode(), ExecuteStateEnum.REQUEST_NULL.getDescription());
        } else if (requestParam.getExtractResourceEntities().size() == 0) {
            // An extract request with zero resource entities returns 1002. The null check above
            // must run first.
            return CustomApiResult.fail(ExecuteStateEnum.RESOURCE_NULL.getCode(), ExecuteStateEnum.RESOURCE_NULL.getDescription());
        }
        try {
            final Executor executor = ExecuteFactory.createExecutor(MatchStateEnum.EXTRACT);
            // Whatever work returns is used unchanged as the success payload.
            return CustomApiResult.success(executor.work(requestParam));
        } catch (Exception e) {
            LOGGER.error("ExtractWordsApiService extractWords", e);
            // Creating or running the executor maps every exception to the single code 9999.
            return CustomApiResult.fail(ExecuteStateEnum.EXECUTION_FAIL.getCode(), ExecuteStateEnum.EXECUTION_FAIL.getDescription());
        }
    }

}
