/*
 * Finds the prompt words of a project and locale whose text contains a given term. It calls
 * GetPromptServiceImpl with a null md5, so the md5 match shortcut never applies, and then filters
 * the returned map. The file name is built as number_lanNum.properties; for example "P1" and
 * "en_US" give "P1_en_US.properties".
 */
package kd.bos.inte.service.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GetPromptWordService {

    private static final Log logger = LogFactory.getLog(GetPromptWordService.class);

    public Map<String, String> getPromptWordByTerm(String number, String term, String lanNum) {
        logger.info("GetPromptWordService instanceId: " + Instance.getInstanceId());
        String fileName = number + "_" + lanNum + ".properties";
        ApiResult prompt = new GetPromptServiceImpl().getPrompt(fileName, null, lanNum, number);
        // A failed result is rethrown as a KDException carrying that result's error code and
        // message.
        if (!prompt.getSuccess()) {
            throw new KDException(new ErrorCode(prompt.getErrorCode(), prompt.getMessage()));
        }
        Object data = prompt.getData();
        if (data != null) {
            Map<String, String> result = JSON.parseObject(data.toString(), new TypeReference<Map<String, String>>() {});
            // The match is a case-sensitive substring test; for example, term "file" keeps the
            // value "open file" and drops "close".
            result.entrySet().removeIf(entry -> !entry.getValue().contains(term));
            return result;
        }
        return new HashMap<>();
    }

}
