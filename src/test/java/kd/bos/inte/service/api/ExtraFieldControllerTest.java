/*
 * Runs ExtraFieldController.extraField for one app of the seeded app metadata. It checks the
 * entity list and the per-field info the answer carries: cloud, max length, mask, time zone
 * handling, default function, and precision and scale. Unknown apps, apps without entities and an
 * empty id all give empty lists rather than missing ones.
 */
package kd.bos.inte.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.inte.example.HostExample;

public class ExtraFieldControllerTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/apps-seed.json");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void extractsTheKingdeeEntitiesOfTheAppWithTheirFieldInfo() {
        // The argument is a single app id string.
        Map<String, Object> data = new ExtraFieldController().extraField("apps_app1").getData();
        Set<Object> entityIds = new HashSet<>();
        for (Map<String, Object> entity : (List<Map<String, Object>>) data.get("entityMapList")) {
            entityIds.add(entity.get("id"));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("apps_E1", "apps_E2")), entityIds);
        // Fields are keyed by fieldkey, so a repeated key would shrink the count checked below.
        Map<Object, Map<String, Object>> fields = new HashMap<>();
        for (Map<String, Object> field : (List<Map<String, Object>>) data.get("fieldInfoList")) {
            fields.put(field.get("fieldkey"), field);
        }
        // Eight distinct fields across both entities.
        assertEquals(8, fields.size());
        // Each field carries the cloud of its app.
        assertEquals("apps_cloud1", fields.get("apps_text").get("cloud"));
        assertEquals(80, fields.get("apps_text").get("maxlength"));
        assertEquals(50, fields.get("apps_mail").get("maxlength"));
        assertEquals(true, fields.get("apps_name").get("isGl"));
        assertEquals("yyyy-MM-dd HH:mm", fields.get("apps_date").get("mask"));
        // The time zone type is the string "1", while maxlength, precision and scale come back as
        // integers.
        assertEquals("1", fields.get("apps_date").get("timeZoneTransType"));
        assertEquals("now", fields.get("apps_date").get("funcType"));
        assertEquals("HH:mm", fields.get("apps_time").get("mask"));
        // A range field reports an empty mask, not null.
        assertEquals("", fields.get("apps_range").get("mask"));
        assertEquals(23, fields.get("apps_qty").get("precision"));
        assertEquals(10, fields.get("apps_qty").get("scale"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unknownAppOrAppWithoutEntitiesGivesEmptyLists() {
        // An unknown app, an app with no entities, and an empty id.
        for (String appIds : new String[] {"apps_unknown", "apps_app9", ""}) {
            Map<String, Object> data = new ExtraFieldController().extraField(appIds).getData();
            assertTrue(((List<Object>) data.get("entityMapList")).isEmpty());
            assertTrue(((List<Object>) data.get("fieldInfoList")).isEmpty());
        }
    }
}
