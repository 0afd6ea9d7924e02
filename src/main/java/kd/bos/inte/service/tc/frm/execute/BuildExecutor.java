/*
 * Builds resource words per scope. Each scope of each resource entity receives the request
 * language, the build match time and its entity's file type, and then the matching
 * BuildWordService processor produces the scope's results from the whole scope. Without a
 * processor the scope gets a single PROCESSOR_ISNULL result. The request's entity list, with
 * results attached, is returned in the response.
 */
package kd.bos.inte.service.tc.frm.execute;

import com.tongtech.backport.java.util.Arrays;

import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.ExecuteFileResult;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildRequest;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildResourceEntity;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildResourceScope;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildResponse;
import kd.bos.inte.service.tc.frm.service.BuildWordService;

public class BuildExecutor extends AbstractTCFrameExecute implements Executor{
    @Override
    public Object work(Object request) {
        BuildRequest buildRequest = (BuildRequest) request;
        BuildResponse response = new BuildResponse();
        String targetLang = buildRequest.getLang();
        response.setLang(targetLang);
        for (BuildResourceEntity entity : buildRequest.getBuildResourceEntities()) {
            String type = entity.getResourceFileType();
            for (BuildResourceScope scope : entity.getBuildResourceScopes()) {
                // The language is stored on the scope because buildWords receives only the scope.
                scope.setLang(targetLang);
                scope.setMatchTime(MatchStateEnum.BUILD);
                scope.setResourceFileType(type);
                BuildWordService processor = (BuildWordService)searchProcessor(scope);
                if(processor == null){
                    ExecuteFileResult executeFileResult = new ExecuteFileResult();
                    executeFileResult.setStatus(ExecuteStateEnum.PROCESSOR_ISNULL.getCode());
                    executeFileResult.setFailMsg(ExecuteStateEnum.PROCESSOR_ISNULL.getDescription());
                    scope.setBuildFileResults( Arrays.asList(executeFileResult));
                    continue;
                }
                scope.setBuildFileResults(processor.buildWords(scope));
            }
            // This is set once per entity, always with the same list; if there are no entities,
            // the response's list is never set.
            response.setBuildResourceEntities(buildRequest.getBuildResourceEntities());
        }
        return response;
    }

}
