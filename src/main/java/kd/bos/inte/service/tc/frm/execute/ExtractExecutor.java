/*
 * Runs an extraction request by filling each resource scope with the request's source language,
 * target languages, translation flag, match state and its entity's file type, then handing the
 * scope to the extraction processor that searchProcessor picks for it. Each scope ends up carrying
 * its own list of file results. The response returns the same entity objects the request held, so
 * the request is modified in place.
 */
package kd.bos.inte.service.tc.frm.execute;

import com.tongtech.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.ExecuteFileResult;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractRequest;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractResourceEntity;
import kd.bos.inte.service.tc.frm.dto.extract.request.ExtractResourceScope;
import kd.bos.inte.service.tc.frm.dto.extract.response.ExtractResponse;
import kd.bos.inte.service.tc.frm.service.ExtractWordService;

/**
 * @Description  词条提取执行器
 */
public class ExtractExecutor extends AbstractTCFrameExecute implements Executor {

        @Override
        public Object work(Object request) {
            ExtractRequest extractRequest = (ExtractRequest) request;
            ExtractResponse response = new ExtractResponse();
            String sourceLang = extractRequest.getLang();
            response.setLang(extractRequest.getLang());
            response.setExtractTrans(extractRequest.getExtractTrans());
            response.setTargetLangs(extractRequest.getTargetLangs());
            List<ExtractResourceEntity> resourceEntities = extractRequest.getExtractResourceEntities();
            for (ExtractResourceEntity entity : resourceEntities) {
                String resourceFileType = entity.getResourceFileType();
                List<ExtractResourceScope>  resourceResultList = new ArrayList<>();
                for (ExtractResourceScope scope : entity.getExtractResourceScopes()) {
                    // The scope is filled in before searchProcessor runs, so both the lookup and
                    // the chosen processor receive a scope that already holds the language, match
                    // state, translation settings and file type.
                    scope.setSrcLang(sourceLang);
                    scope.setMatchTime(MatchStateEnum.EXTRACT);
                    scope.setExtractTrans(extractRequest.getExtractTrans());
                    scope.setTargetLang(extractRequest.getTargetLangs());
                    scope.setResourceFileType(resourceFileType);
                    ExtractWordService processor = (ExtractWordService) searchProcessor(scope);
                    // With no processor the scope still gets a one-element result list carrying
                    // the PROCESSOR_ISNULL code and description, so every scope in the response
                    // has results and the loop moves on to the next scope.
                    if(processor == null){
                        ExecuteFileResult file = new ExecuteFileResult();
                        file.setStatus(ExecuteStateEnum.PROCESSOR_ISNULL.getCode());
                        file.setFailMsg(ExecuteStateEnum.PROCESSOR_ISNULL.getDescription());
                        scope.setExtractFileResults(Arrays.asList(file));
                        resourceResultList.add(scope);
                        continue;
                    }
                    scope.setExtractFileResults(processor.extractWords(scope));
                    resourceResultList.add(scope);
                }
                // The rebuilt list holds the same scope objects in their original order, so the
                // entity keeps pointing at the scopes that now carry results.
                entity.setExtractResourceScopes(resourceResultList);
            }
            response.setExtractResourceEntities(resourceEntities);
            return response;
        }

}
