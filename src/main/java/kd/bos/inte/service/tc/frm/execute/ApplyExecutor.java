/*
 * Applies translated words to resource files. For each scope in each resource entity of the
 * request, it tags the scope with the apply match time and its entity's file type, finds the
 * processor, and records per-file results on the scope. The request's own entity list, changed in
 * place, becomes the response.
 */
package kd.bos.inte.service.tc.frm.execute;

import com.tongtech.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;
import kd.bos.inte.service.tc.frm.dto.ExecuteFileResult;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyFileEntity;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyRequest;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyResourceEntity;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyResourceScope;
import kd.bos.inte.service.tc.frm.dto.apply.response.ApplyFileResult;
import kd.bos.inte.service.tc.frm.dto.apply.response.ApplyResponse;
import kd.bos.inte.service.tc.frm.service.ApplyWordService;

public class ApplyExecutor extends AbstractTCFrameExecute implements Executor{
    @Override
    public Object work(Object request) {
        ApplyRequest applyRequest = (ApplyRequest)request;
        ApplyResponse response = new ApplyResponse();
        response.setLang(applyRequest.getLang());
        for (ApplyResourceEntity entity : applyRequest.getApplyResourceEntities()) {
            String type = entity.getResourceFileType();
            for (ApplyResourceScope scope : entity.getApplyResourceScopes()) {
                scope.setMatchTime(MatchStateEnum.APPLY);
                scope.setResourceFileType(type);
                // The configured processor class must implement ApplyWordService, otherwise this
                // cast throws.
                ApplyWordService processor = (ApplyWordService)searchProcessor(scope);
                if(processor == null){
                    ExecuteFileResult executeFileResult = new ExecuteFileResult();
                    executeFileResult.setStatus(ExecuteStateEnum.PROCESSOR_ISNULL.getCode());
                    executeFileResult.setFailMsg(ExecuteStateEnum.PROCESSOR_ISNULL.getDescription());
                    // 当前的处理器为空，直接返回处理器为空的结果
                    scope.setApplyFileResults( Arrays.asList(executeFileResult));
                    // Input files are cleared so the response carries only results and not the
                    // submitted words.
                    scope.setApplyFileEntities(new ArrayList<>());
                    continue;
                }
                List<ApplyFileResult> appFileResults = new ArrayList<>();
                List<ApplyFileEntity> applyFiles = new ArrayList<>();
                for(ApplyFileEntity fileEntity : scope.getApplyFileEntities()){
                    // Every file takes the request language as its target, overwriting any value
                    // it carried.
                    fileEntity.setTargetLang(applyRequest.getLang());
                    // A file with no words counts as a success without reaching the processor.
                    if(fileEntity.getApplyWordEntities().size()==0){
                        ApplyFileResult appFile = new ApplyFileResult();
                        appFile.setFileCode(fileEntity.getFileCode());
                        appFile.setFailMsg(ExecuteStateEnum.EXECUTION_SUCCESS.getDescription());
                        appFile.setStatus(ExecuteStateEnum.EXECUTION_SUCCESS.getCode());
                        appFileResults.add(appFile);
                    }else if(StringUtils.isBlank(fileEntity.getApplyWordEntities().get(0).getSrcKey())){
                        ApplyFileResult appFile = new ApplyFileResult();
                        appFile.setFileCode(fileEntity.getFileCode());
                        appFile.setFailMsg(ExecuteStateEnum.WORDENTITIES_ISEMPTY.getDescription());
                        appFile.setStatus(ExecuteStateEnum.WORDENTITIES_ISEMPTY.getCode());
                        appFileResults.add(appFile);
                    }else{
                        applyFiles.add(fileEntity);
                    }
                }
                // Remaining files go to the processor in one batch, and its results are appended
                // after the ones decided here.
                if(applyFiles.size() > 0){
                    appFileResults.addAll(processor.applyWords(applyFiles));
                }
                scope.setApplyFileResults(appFileResults);
                scope.setApplyFileEntities(new ArrayList<>());

            }
        }
        response.setApplyResourceEntities(applyRequest.getApplyResourceEntities());
        return response;
    }

}
