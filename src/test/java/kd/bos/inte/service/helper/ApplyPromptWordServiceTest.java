/*
 * Checks that ApplyPromptWordService.replacePromptWord deletes and inserts prompt term rows, and
 * that revertPromptWord deletes them. The params map holds "deleteParams" and "insertParams" lists
 * of value arrays. A replace whose insert fails must leave the rows it would have deleted.
 */
package kd.bos.inte.service.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.TestRows;
import kd.bos.inte.example.HostExample;

public class ApplyPromptWordServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/prompt-seed.json");
    }

    /**
     * Gives each term row of prompt_res1 as "fpkid|ftranslation", ordered by key.
     */
    private static List<String> rows() {
        return TestRows.rows(DBRoute.base, "SELECT fpkid, ftranslation FROM t_int_promptwordtran_term"
                + " WHERE fresid = 'prompt_res1' ORDER BY fpkid");
    }

    @Test
    public void replacesThenRevertsTheProjectsTermWords() {
        Map<String, List<Object[]>> map = new HashMap<>();
        // Delete values are prompt_proj, prompt_res1 and en_US; insert values add the key and the
        // text.
        map.put("deleteParams", Collections.singletonList(new Object[] {"prompt_proj", "prompt_res1", "en_US"}));
        map.put("insertParams", Collections.singletonList(
                new Object[] {"prompt_t3", "prompt_res1", "en_US", "New term", "prompt_proj"}));
        new ApplyPromptWordService().replacePromptWord(map);
        // prompt_t2 survives the delete, and prompt_t3 is the inserted row.
        assertEquals(Arrays.asList("prompt_t2|Other term", "prompt_t3|New term"), rows());

        // Revert is given only deleteParams, so it removes the inserted row and adds nothing back.
        map.remove("insertParams");
        new ApplyPromptWordService().revertPromptWord(map);
        assertEquals(Arrays.asList("prompt_t2|Other term"), rows());
    }

    @Test
    public void aFailedInsertKeepsTheWordsItWouldReplace() {
        // Adds a ja_JP row for the replace below to delete.
        DB.execute(DBRoute.base, "INSERT INTO t_int_promptwordtran_term VALUES ('prompt_t9', 'prompt_res1', 'ja_JP', 'Old', 'prompt_proj')", null);
        List<String> before = rows();
        Map<String, List<Object[]>> map = new HashMap<>();
        map.put("deleteParams", Collections.singletonList(new Object[] {"prompt_proj", "prompt_res1", "ja_JP"}));
        // the new row's key is taken: the insert fails
        map.put("insertParams", Collections.singletonList(
                new Object[] {"prompt_t2", "prompt_res1", "ja_JP", "New", "prompt_proj"}));
        try {
            // Must throw; reaching fail() means the duplicate key was accepted.
            new ApplyPromptWordService().replacePromptWord(map);
            fail();
        } catch (RuntimeException expected) {
            // The ja_JP row deleted before the failed insert is back, so both steps are undone
            // together.
            assertEquals(before, rows());
        }
    }
}
