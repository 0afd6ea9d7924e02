/*
 * Exercises the prompt-translation apply service, whose data holds deleteParams rows of [resId,
 * locale] and saveParams rows of [pkid, resId, locale, translation, project]. Each test afterwards
 * reads the en_US rows of one resId in t_int_promptwordtran_l. The three cases are a plain replace
 * that also drops the cached word, a failing insert that must leave the old rows, and a gzip
 * payload that is limited to one project.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.TestRows;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.utils.GzipUtils;

public class ApplyPromptApiServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/prompt-seed.json");
    }

    /**
     * Reads the en_US rows of one resId ordered by fpkid, so the lists compare in a fixed order.
     */
    private static List<String> rows(String resId) {
        return TestRows.rows(DBRoute.base, "SELECT fpkid, ftranslation, fprojectnumber FROM t_int_promptwordtran_l"
                + " WHERE fresid = ? AND flocaleid = 'en_US' ORDER BY fpkid", resId);
    }

    @Test
    public void replacesTheRowsOfTheResIdAndLocaleAndDropsTheCache() {
        // Primes the cache so that the null check at the end shows the apply removed an entry that
        // was really there.
        new PromptWordCacheNew().put("prompt_proj", "prompt_res2", "Old two");
        Map<String, Object> params = JSON.parseObject("{'data': {'deleteParams': [['prompt_res2', 'en_US']],"
                + " 'saveParams': [['prompt_p6', 'prompt_res2', 'en_US', 'Two renamed', 'prompt_proj']]}}");
        ApiResult result = new ApplyPromptApiService().doCustomService(params);
        assertEquals("应用成功", result.getData());
        assertEquals(Arrays.asList("prompt_p6|Two renamed|prompt_proj"), rows("prompt_res2"));
        assertNull(new PromptWordCacheNew().get("prompt_proj", "prompt_res2"));
    }

    @Test
    public void aFailedInsertKeepsTheRowsItWouldReplace() {
        DB.execute(DBRoute.base, "INSERT INTO t_int_promptwordtran_l (fpkid, fresid, flocaleid, ftranslation, fprojectnumber)"
                + " VALUES ('prompt_p8', 'prompt_res9', 'en_US', 'Old', 'prompt_proj')", null);
        // the two new rows share a key: the insert fails
        Map<String, Object> params = JSON.parseObject("{'data': {'deleteParams': [['prompt_res9', 'en_US']], 'saveParams': ["
                + "['prompt_p9', 'prompt_res9', 'en_US', 'New', 'prompt_proj'], ['prompt_p9', 'prompt_res9', 'en_US', 'New', 'prompt_proj']]}}");
        // The repeated pkid makes the insert fail, and this comes back as error code "error"
        // rather than as data. The old prompt_p8 row is still there afterwards, so the delete does
        // not stick when the insert fails.
        assertEquals("error", new ApplyPromptApiService().doCustomService(params).getErrorCode());
        assertEquals(Arrays.asList("prompt_p8|Old|prompt_proj"), rows("prompt_res9"));
    }

    @Test
    public void gzipDataWithProjectReplacesOnlyThatProjectsRows() throws Exception {
        // The third deleteParams element names a project, and with enabledProject on only the
        // prompt_proj rows of prompt_res1 are removed. As a result, prompt_p3 under prompt_other
        // survives next to the new prompt_p7.
        String data = GzipUtils.compress("{\"deleteParams\": [[\"prompt_res1\", \"en_US\", \"prompt_proj\"]],"
                + " \"saveParams\": [[\"prompt_p7\", \"prompt_res1\", \"en_US\", \"One renamed\", \"prompt_proj\"]]}", "utf-8");
        Map<String, Object> params = JSON.parseObject("{'isEncrypt': true, 'enabledProject': true}");
        params.put("data", data);
        assertEquals("应用成功", new ApplyPromptApiService().doCustomService(params).getData());
        assertEquals(Arrays.asList("prompt_p3|Other one|prompt_other", "prompt_p7|One renamed|prompt_proj"),
                rows("prompt_res1"));
    }
}
