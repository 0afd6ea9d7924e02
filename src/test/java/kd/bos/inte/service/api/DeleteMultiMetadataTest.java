/*
 * Runs DeleteMultiMetadata against seeded form metadata and reads the language rows left in the
 * form and entity design tables. The number param is a gzipped JSON array of form numbers, and
 * lang picks which locale's rows go. The tests check the normal delete, the zh_CN refusal, and a
 * forced failure. In the failure case the form-table rows must be unchanged even though only the
 * entity table was made unreachable.
 */
package kd.bos.inte.service.api;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.TestRows;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.utils.GzipUtils;

public class DeleteMultiMetadataTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/prompt-seed.json");
    }

    /**
     * Gives each row as "fnumber|flocaleid", sorted, so two lists compare directly.
     */
    private static List<String> rows(String table) {
        return TestRows.rows(DBRoute.meta, "SELECT fnumber, flocaleid FROM " + table
                + " WHERE fnumber LIKE 'prompt%' ORDER BY fnumber, flocaleid");
    }

    private static ApiResult delete(String numbers, String lang) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The service expects the form numbers gzipped.
        params.put("number", GzipUtils.compress(numbers, "utf-8"));
        params.put("lang", lang);
        return new DeleteMultiMetadata().doCustomService(params);
    }

    @Test
    public void deletesTheLanguageRowsOfTheNamedForms() throws Exception {
        assertEquals("删除元数据成功。", delete("[\"prompt_form1\", \"prompt_form2\"]", "en_US").getData());
        // prompt_form1 and prompt_form2 lose only their en_US rows, and prompt_form3 is untouched;
        // both tables must end up the same.
        List<String> left = Arrays.asList("prompt_form1|zh_CN", "prompt_form3|en_US");
        assertEquals(left, rows("t_meta_formdesign_l"));
        assertEquals(left, rows("t_meta_entitydesign_l"));
    }

    @Test
    public void aFailedDeleteKeepsEveryRowAndFails() throws Exception {
        List<String> before = rows("t_meta_formdesign_l");
        // Renaming the entity table away makes the delete fail part-way.
        DB.execute(DBRoute.meta, "ALTER TABLE t_meta_entitydesign_l RENAME TO t_meta_entitydesign_l_away", null);
        try {
            assertEquals("删除元数据失败。", delete("[\"prompt_form3\"]", "en_US").getMessage());
        } finally {
            // Done in finally so the table is back even if the assert fails, and the other tests
            // still find it.
            DB.execute(DBRoute.meta, "ALTER TABLE t_meta_entitydesign_l_away RENAME TO t_meta_entitydesign_l", null);
        }
        // No form-table row may be gone, so the earlier form-table delete must not stay applied.
        assertEquals(before, rows("t_meta_formdesign_l"));
    }

    @Test
    public void zhCnIsRefused() throws Exception {
        ApiResult result = delete("[\"prompt_form1\"]", "zh_CN");
        // zh_CN is refused with error code "fail" before anything is deleted.
        assertEquals("fail", result.getErrorCode());
        assertEquals("不能删除zh_CN数据。", result.getMessage());
    }
}
