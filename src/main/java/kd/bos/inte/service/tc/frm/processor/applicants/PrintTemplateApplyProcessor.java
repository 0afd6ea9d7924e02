/*
 * Writes translated entries back into print templates. For each file it builds a payload whose
 * tplLangs array holds one object, with tplId set to the file code and localeInfos mapping the
 * target language to a JSON string of source key to target text. It converts that payload to
 * PrintMultiLangData and passes it to the print service's applyMultiLangData. Every input file
 * yields exactly one result in input order, marked success or failure, and a failure in one file
 * does not stop the rest.
 */
package kd.bos.inte.service.tc.frm.processor.applicants;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.inte.service.tc.frm.common.enums.ExecuteStateEnum;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyFileEntity;
import kd.bos.inte.service.tc.frm.dto.apply.request.ApplyWordEntity;
import kd.bos.inte.service.tc.frm.dto.apply.response.ApplyFileResult;
import kd.bos.inte.service.tc.frm.service.ApplyWordService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.service.webapi.PrintMultiLangData;
import kd.bos.print.service.webapi.service.PrintMultiLangService;

public class PrintTemplateApplyProcessor implements ApplyWordService {

    private static final Log LOGGER = LogFactory.getLog(PrintTemplateApplyProcessor.class);

    private final PrintMultiLangService service = new PrintMultiLangService();

    @Override
    public List<ApplyFileResult> applyWords(List<ApplyFileEntity> files){
        List<ApplyFileResult> fileResults = new ArrayList<>(files.size());
        for (ApplyFileEntity file : files) {
            ApplyFileResult fileResult = new ApplyFileResult();
            fileResult.setFileCode(file.getFileCode());
            try {
                JSONObject jsonParam = new JSONObject();
                JSONArray array = new JSONArray();
                JSONObject fileJSON = new JSONObject();
                fileJSON.put("tplId", file.getFileCode());
                JSONObject words = new JSONObject();
                for (ApplyWordEntity entity : file.getApplyWordEntities()) {
                    // Repeated source keys overwrite one another: a later entry with the same key
                    // replaces the earlier text.
                    words.put(entity.getSrcKey(), entity.getTargetText());
                }
                JSONObject langJson = new JSONObject();
                // The words object is stored as its serialized string, not as a nested object, so
                // the locale entry's value is itself JSON text.
                langJson.put(file.getTargetLang(), words.toString());
                fileJSON.put("localeInfos",langJson );
                array.add(fileJSON);
                jsonParam.put("tplLangs",array);
                PrintMultiLangData param = SerializationUtils.fromJsonString(jsonParam.toJSONString(), PrintMultiLangData.class);
                service.applyMultiLangData(param);
                fileResult.setStatus(ExecuteStateEnum.EXECUTION_SUCCESS.getCode());
                fileResults.add(fileResult);
            } catch (Exception e) {
                LOGGER.error("PrintTemplateApplyProcessor",e);
                fileResult.setFailMsg(e.getMessage());
                fileResult.setStatus(ExecuteStateEnum.EXECUTION_FAIL.getCode());
                fileResults.add(fileResult);
            }
        }
        return fileResults;
    }

}
