/*
 * Builds one result per print template of a module's business app, each carrying that template's
 * file for the requested languages. The module is resolved to an app, the print service lists its
 * templates, and each template is fetched under its own error handling. Templates without files
 * are dropped, per-template failures are kept with their message, and a failure outside that loop
 * appends one extra failed result.
 */
package kd.bos.inte.service.tc.frm.processor.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.common.utils.TCFrameUtils;
import kd.bos.inte.service.tc.frm.dto.build.request.BuildResourceScope;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildFileEntity;
import kd.bos.inte.service.tc.frm.dto.build.response.BuildFileResult;
import kd.bos.inte.service.tc.frm.service.BuildWordService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.print.param.PrintDeployFile;
import kd.bos.print.service.webapi.PrintMultiLangParam;
import kd.bos.print.service.webapi.PrintTplInfo;
import kd.bos.print.service.webapi.service.PrintMultiLangService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class PrintTemplateBuildProcessor implements BuildWordService {

    private static final Log LOGGER = LogFactory.getLog(PrintTemplateBuildProcessor.class);

    private final PrintMultiLangService service = new PrintMultiLangService();

    @Override
    public List<BuildFileResult> buildWords(BuildResourceScope scope) {
        String appNumber = scope.getModuleIdentifier();
        String bizApp = TCFrameUtils.queryBizAppInfo(appNumber);
        // An unresolved app gives an empty list, not a failed result, so it looks the same as an
        // app with no templates.
        if(bizApp == null){
            return new ArrayList<>(16);
        }
        List<BuildFileResult> result = new ArrayList<>(16);
        try {
            Map<String, List<PrintTplInfo>> tplsMap = service.queryTplIds(bizApp);
            for (Map.Entry<String, List<PrintTplInfo>> pair : tplsMap.entrySet()) {
                List<PrintTplInfo> prints = pair.getValue();
                for (PrintTplInfo print : prints) {
                    PrintMultiLangParam param = new PrintMultiLangParam();
                    param.setTplIds(print.getId());
                    param.setAllLang(false);
                    // Only the languages named in the scope are requested.
                    param.setLangs(scope.getLang());
                    BuildFileResult fileResult = new BuildFileResult();
                    // The result uses the template id as its code, while the entity below uses the
                    // template number.
                    fileResult.setFileCode(print.getId());
                    BuildFileEntity entity = new BuildFileEntity();
                    try {
                        List<PrintDeployFile> files= service.getMultiLangFile(param);
                        if (CollectionUtils.isEmpty(files)) {
                            // A template with no files adds nothing, not even a failed result.
                            continue;
                        }
                        entity.setFileCode(print.getNumber());
                        entity.setFileName(print.getName());
                        // Only the first returned file is used.
                        entity.setName(files.get(0).getFileName());
                        entity.setContent(files.get(0).getContent());
                        entity.setPackagePath("/MetaData");
                        fileResult.setStatus(ExecuteStateEnum.EXECUTION_SUCCESS.getCode());
                        fileResult.setBuildFileEntity(entity);
                    } catch (Exception e) {
                        LOGGER.error("PrintTemplateBuildProcessor inner", e);
                        fileResult.setFailMsg(e.getMessage());
                        fileResult.setStatus(ExecuteStateEnum.EXECUTION_FAIL.getCode());
                    }
                    // Failures are always kept; a success is kept only when its entity exists and
                    // has non-empty content, so a success with empty content is dropped.
                    if (!ExecuteStateEnum.EXECUTION_SUCCESS.getCode().equals(fileResult.getStatus())
                            || !(ObjectUtils.isEmpty(fileResult.getBuildFileEntity()) || StringUtils.isEmpty(fileResult.getBuildFileEntity().getContent()))) {
                        result.add(fileResult);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when listing templates or building a request fails; results added before the
            // failure stay, and this entry has no file code.
            LOGGER.error("PrintTemplateBuildProcessor outside", e);
            BuildFileResult fileResult = new BuildFileResult();
            fileResult.setFailMsg(e.getMessage());
            fileResult.setStatus(ExecuteStateEnum.EXECUTION_FAIL.getCode());
            result.add(fileResult);
        }
        return result;
    }
}
