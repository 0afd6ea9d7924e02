/*
 * Checks GetPromptServiceImpl.getPrompt for a resource file, a locale and a project. A present
 * file is answered as JSON words with the file's md5. Sending that md5 back gives "{}" and
 * isSameMd5 true. A missing file falls back to stored translations for en_US, but fails for zh_CN
 * with a message naming the file.
 */
package kd.bos.inte.service.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.entity.GetPromptApiResult;

public class GetPromptServiceImplTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/prompt-seed.json");
    }

    @Test
    public void servesThePropertiesWithTheirMd5AndNothingWhenTheMd5Matches() {
        String file = "bos-mservice-int_zh_CN.properties";
        // "0" never equals a real md5, so the full content is sent.
        GetPromptApiResult served = (GetPromptApiResult) new GetPromptServiceImpl().getPrompt(file, "0", "zh_CN", "prompt_proj");
        Map<String, Object> words = JSON.parseObject((String) served.getData());
        assertEquals("应用成功", words.get("ApplyPromptApiService_1"));
        // The md5 is the 32-character hex form.
        assertEquals(32, served.getMd5().length());
        assertFalse(served.isSameMd5());

        // The md5 from the first answer is sent back unchanged.
        GetPromptApiResult same = (GetPromptApiResult) new GetPromptServiceImpl().getPrompt(file, served.getMd5(), "zh_CN", "prompt_proj");
        assertEquals("{}", same.getData());
        assertTrue(same.isSameMd5());
    }

    @Test
    public void aMissingFileAnswersTheStoredTranslationsOrFailsForZhCn() {
        // A missing file with en_US answers prompt_proj's stored translations.
        ApiResult stored = new GetPromptServiceImpl().getPrompt("prompt_none.properties", null, "en_US", "prompt_proj");
        assertEquals(JSON.parseObject("{'prompt_res1': 'Old one', 'prompt_res2': 'Old two'}"),
                JSON.parseObject((String) stored.getData()));

        // The same missing file with zh_CN fails instead.
        ApiResult missing = new GetPromptServiceImpl().getPrompt("prompt_none.properties", null, "zh_CN", "prompt_proj");
        assertFalse(missing.getSuccess());
        assertEquals("资源文件prompt_none.properties不存在。", missing.getMessage());
    }
}
