/*
 * Serves one POST endpoint under /tc/frame/. It checks a BuildRequest and passes it to the
 * executor that ExecuteFactory builds for the BUILD state. Every outcome, success or failure, is
 * wrapped in a CustomApiResult, and failures carry a code and message from ExecuteStateEnum.
 */
package kd.bos.inte.service.tc.frm.api;

import java.io.Serializable;

import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildRequest;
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
 * @description: BuildWordsApiService
 */
@ApiController(value = "tc", desc = "This is interface of the general framework for build service")
@ApiMapping("/tc/frame/")
public class BuildWordsApiService implements Serializable {
    /**
     * Used only in the catch block, so the stack trace stays in the server log while the caller
     * sees just the generic code.
     */
    private static final Log LOGGER = LogFactory.getLog(BuildWordsApiService.class);

    @ApiPostMapping(value = "buildWords", desc = "Build The file of Words")
    public CustomApiResult<Object> buildWords(@ApiRequestBody(value = "requestParam") BuildRequest requestParam) {
        // A missing body is rejected with code 1001 before any executor is created.
        if (requestParam == null) {
            return CustomApiResult.fail(ExecuteStateEnum.REQUEST_NULL.getCode(), ExecuteStateEnum.REQUEST_NULL.getDescription());
        } else if (requestParam.getBuildResourceEntities().size() == 0) {
            // An empty resource list returns 1002. This check must stay after the null check
            // because it dereferences requestParam.
            return CustomApiResult.fail(ExecuteStateEnum.RESOURCE_NULL.getCode(), ExecuteStateEnum.RESOURCE_NULL.getDescription());
        }
        try {
            // The factory picks the executor by state, so this class and its extract counterpart
            // differ only in the enum value they pass.
            final Executor executor = ExecuteFactory.createExecutor(MatchStateEnum.BUILD);
            return CustomApiResult.success(executor.work(requestParam));
        } catch (Exception e) {
            LOGGER.error("BuildWordsApiService buildWords", e);
            // Any exception from creating or running the executor becomes code 9999.
            return CustomApiResult.fail(ExecuteStateEnum.EXECUTION_FAIL.getCode(), ExecuteStateEnum.EXECUTION_FAIL.getDescription());
        }
    }

}
