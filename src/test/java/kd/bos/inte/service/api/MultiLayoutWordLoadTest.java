/*
 * Runs MultiLayoutWordLoad on seeded forms and checks the "words" built for each form. There is
 * one word per layout item, list bar item and check box, in order, each with its id as key +
 * ".Name", its per-locale names and display properties. Numbers can be a plain list or a gzipped
 * JSON array. A gzipped request with null isEncrypt answers a gzipped string. Eleven numbers in
 * one call fail.
 */
package kd.bos.inte.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.utils.GzipUtils;

public class MultiLayoutWordLoadTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/meta-seed.json");
    }

    /**
     * isEncrypt is a Boolean so the test can send null.
     */
    private static ApiResult load(Object numbers, Boolean isEncrypt) {
        Map<String, Object> params = new HashMap<>();
        params.put("number", numbers);
        params.put("isEncrypt", isEncrypt);
        return new MultiLayoutWordLoad().doCustomService(params);
    }

    @Test
    public void buildsAWordPerLayoutItemListBarItemAndCheckBox() {
        // Unencrypted data is an array with one entry per requested form.
        Object[] forms = (Object[]) load(Arrays.asList("meta_bill"), false).getData();
        JSONArray words = ((JSONObject) JSON.toJSON(forms[0])).getJSONArray("words");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            types.add(words.getJSONObject(i).getString("type") + ":" + words.getJSONObject(i).getString("id"));
        }
        // Fields, buttons and labels come first, then bar items, then the check box; the order is
        // asserted exactly.
        assertEquals(Arrays.asList("FieldAp:meta_fa1.Name", "ButtonAp:meta_btn.Name", "LabelAp:meta_lbl.Name",
                "BarItemAp:meta_bar.Name", "AdvConBarItemAp:meta_adv.Name", "BarItemAp:meta_lbar.Name",
                "CheckBoxField:meta_cb.Name"), types);
        // A form item word carries its key, both locale names and its layout properties; visible
        // is null when unset.
        assertEquals(JSON.parseObject("{'type': 'FieldAp', 'metaType': 'form', 'id': 'meta_fa1.Name', 'key': 'meta_name',"
                + " 'name': {'zh_CN': '名称', 'en_US': 'Name'}, 'direction': 'h', 'labelWidth': '100px', 'showTitle': true,"
                + " 'fullLine': true, 'width': '50%', 'hidden': false, 'autoTextWrap': false, 'visible': null}"), words.getJSONObject(0));
        // The second word, the button, is hidden.
        assertEquals(true, words.getJSONObject(1).get("hidden"));
        // The fourth word, a bar item, is visible only in "new,edit".
        assertEquals("new,edit", words.getJSONObject(3).get("visible"));
        // The check box word is entity-level, with showStyle instead of layout properties.
        assertEquals(JSON.parseObject("{'type': 'CheckBoxField', 'metaType': 'entity', 'id': 'meta_cb.Name',"
                + " 'key': 'meta_enable', 'name': {'zh_CN': '启用', 'en_US': 'Enable'}, 'showStyle': 1}"), words.getJSONObject(6));
    }

    @Test
    public void answersNoWordsForAPrintTemplateAndFailsOnMoreThanTenForms() throws Exception {
        // Gzipped numbers with null isEncrypt give a gzipped answer.
        ApiResult result = load(GzipUtils.compress("[\"meta_print\"]", "utf-8"), null);
        // A print template yields its model type and no words.
        assertEquals(JSON.parseArray("[{'number': 'meta_print', 'modelType': 'PrintModel', 'words': []}]"),
                JSON.parseArray(GzipUtils.uncompress((String) result.getData(), "utf-8")));

        // Eleven copies of one number are refused.
        assertFalse(load(Collections.nCopies(11, "meta_bill"), false).getSuccess());
    }
}
