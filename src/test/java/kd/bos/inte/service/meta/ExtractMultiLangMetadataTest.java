/*
 * Runs ExtractMultiLangMetadata on meta_child, a form whose texts are set partly by its parent
 * form meta_parent. Without loadDetails the answer is a JSON string whose localeList groups texts
 * by item type. With loadDetails it is an object whose form and entity lists record, per locale,
 * which form number set each text. extInfo maps each form number to its per-locale names.
 */
package kd.bos.inte.service.meta;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.inte.example.HostExample;

public class ExtractMultiLangMetadataTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/meta-seed.json");
    }

    /**
     * loadDetails changes the data type: a JSON string when false, an object when true.
     */
    private static Object extract(boolean loadDetails) {
        Map<String, Object> params = new HashMap<>();
        params.put("number", "meta_child");
        params.put("loadDetails", loadDetails);
        return new ExtractMultiLangMetadata().doCustomService(params).getData();
    }

    /** Each list entry keyed by its "key" property. */
    private static Map<String, Object> byKey(List<?> list, String key, String value) {
        Map<String, Object> map = new HashMap<>();
        for (Object entry : list) {
            JSONObject object = (JSONObject) JSON.toJSON(entry);
            // A null value keeps the whole entry; otherwise only that property is kept. Later
            // entries with the same key overwrite earlier ones.
            map.put(object.getString(key), value == null ? object : object.get(value));
        }
        return map;
    }

    @Test
    public void answersTheLocaleItemsOfTheFormAndItsBoundEntity() {
        JSONObject result = JSON.parseObject((String) extract(false));
        assertEquals("meta_child", result.getString("id"));
        Map<String, Object> data = byKey(result.getJSONArray("localeList"), "type", "data");
        // meta_note has only a zh_CN text, so no en_US key appears.
        assertEquals(JSON.parseObject("{'meta_amt.name': {'zh_CN': '金额', 'en_US': 'Sum'}, 'meta_note.name': {'zh_CN': '备注'}}"),
                data.get("FieldAp"));
        assertEquals(JSON.parseObject("{'meta_amtf.name': {'zh_CN': '金额', 'en_US': 'Amount'}}"), data.get("TextField"));
        // The entity name mixes zh_CN '子单据' with en_US 'Parent' from the other level.
        assertEquals(JSON.parseObject("{'EntityMetadata.name': {'zh_CN': '子单据', 'en_US': 'Parent'}}"),
                data.get("EntityMetadata"));
    }

    @Test
    public void withLoadDetailsTellsWhichLevelSetEachText() {
        // With details, the data is converted to JSON rather than parsed.
        JSONObject result = (JSONObject) JSON.toJSON(extract(true));
        Map<String, Object> form = byKey(result.getJSONArray("form"), "id", null);
        JSONObject amount = (JSONObject) form.get("meta_amt.name");
        assertEquals("meta_child", amount.get("srcnum"));
        // langsrcnum says which form set each locale: zh_CN came from meta_parent, and en_US was
        // overridden in meta_child.
        assertEquals(JSON.parseObject("{'zh_CN': 'meta_parent', 'en_US': 'meta_child'}"), amount.get("langsrcnum"));
        // srcitemkey names the source item, which can differ from the item id.
        assertEquals("meta_amount", amount.get("srcitemkey"));
        assertEquals(JSON.parseObject("{'zh_CN': 'meta_child'}"), ((JSONObject) form.get("meta_note.name")).get("langsrcnum"));
        JSONObject name = (JSONObject) form.get("FormMetadata.name");
        // The form name is the reverse case: zh_CN from meta_child and en_US from meta_parent.
        assertEquals(JSON.parseObject("{'zh_CN': 'meta_child', 'en_US': 'meta_parent'}"), name.get("langsrcnum"));

        Map<String, Object> entity = byKey(result.getJSONArray("entity"), "id", "srcnum");
        // An entity field defined only in the parent reports meta_parent as its source.
        assertEquals("meta_parent", entity.get("meta_amtf.name"));
        assertEquals("meta_child", entity.get("EntityMetadata.name"));
        // formNameMapping gives both forms' names per locale.
        assertEquals(JSON.parseObject("{'meta_child': {'zh_CN': '子单据', 'en_US': 'Parent'},"
                + " 'meta_parent': {'zh_CN': '父单据', 'en_US': 'Parent'}}"),
                result.getJSONObject("extInfo").get("formNameMapping"));
    }
}
