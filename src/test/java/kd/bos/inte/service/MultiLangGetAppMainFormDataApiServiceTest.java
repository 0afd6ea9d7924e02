/*
 * Calls MultiLangGetAppMainFormDataApiService with a list of app ids and checks which pages it
 * reports for each app. The pages come from the seeded metadata, and each page is reduced to a
 * "type:formNum" string. A private helper builds the params map shared by both tests. Requests can
 * be plain lists or gzipped JSON with isEncrypt true, in which case the answer comes back as a
 * gzipped string. An empty app-id list or an empty string makes the call fail.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.utils.GzipUtils;

public class MultiLangGetAppMainFormDataApiServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/meta-seed.json");
    }

    /**
     * Passes appIds through unchanged, so the same helper can send a List or a gzipped String.
     */
    private static ApiResult pages(Object appIds, boolean isEncrypt) {
        Map<String, Object> params = new HashMap<>();
        params.put("appIds", appIds);
        params.put("isEncrypt", isEncrypt);
        return new MultiLangGetAppMainFormDataApiService().doCustomService(params);
    }

    /** "type:formNum" of each page; the list must hold no page twice. */
    private static Set<String> forms(Object pages) {
        Set<String> forms = new HashSet<>();
        for (Object page : (List<?>) pages) {
            Map<?, ?> map = (Map<?, ?>) page;
            forms.add(map.get("type") + ":" + map.get("formNum"));
        }
        assertEquals(((List<?>) pages).size(), forms.size());
        return forms;
    }

    @Test
    public void listsMainMenuAndCardPagesPerApp() {
        // Unencrypted data is a map from app id to its page list.
        Map<?, ?> data = (Map<?, ?>) pages(Arrays.asList("meta_app1", "meta_app2", "meta_nope"), false).getData();
        assertEquals(new HashSet<>(Arrays.asList("apppage:meta_home", "menupage:meta_bill", "menupage:meta_child",
                "cardpage:meta_card1", "cardpage:meta_card2")), forms(data.get("meta_app1")));
        assertEquals(new HashSet<>(Arrays.asList("apppage:meta_home2", "cardpage:meta_card3")), forms(data.get("meta_app2")));
        // The unknown id meta_nope gets no entry, so only the two real apps are keys.
        assertEquals(2, data.size());
    }

    @Test
    public void answersGzippedAndFailsOnEmptyAppIds() throws Exception {
        // With isEncrypt true, both the appIds and the returned data are gzip strings in UTF-8.
        ApiResult result = pages(GzipUtils.compress("[\"meta_app2\"]", "UTF-8"), true);
        Map<?, ?> data = JSON.parseObject(GzipUtils.uncompress((String) result.getData(), "UTF-8"));
        assertEquals(new HashSet<>(Arrays.asList("apppage:meta_home2", "cardpage:meta_card3")), forms(data.get("meta_app2")));

        // An empty list and an empty string are both answered with success false.
        assertFalse(pages(Arrays.asList(), false).getSuccess());
        assertFalse(pages("", false).getSuccess());
    }
}
