/*
 * Calls getDesigntimeAppInfoV2 for a list of cloud ids and checks the app objects it returns. Each
 * app carries its cloudId and an inheritPath naming the app it extends, which is an empty string
 * for a base app. An empty or null cloud list gives success with null data.
 */
package kd.bos.inte.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.inte.example.HostExample;
import kd.bos.openapi.common.result.CustomApiResult;

public class GetDesignTimeAppInfoApiTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/apps-seed.json");
    }

    @Test
    public void listsTheAppsOfTheCloudsWithCloudIdAndInheritPath() {
        // The three boolean flags are all false here.
        CustomApiResult<List<Object>> result = new GetDesignTimeAppInfoApi()
                .getDesigntimeAppInfoV2(Collections.singletonList("apps_cloud1"), false, false, false);
        assertTrue(result.getStatus());
        Map<String, JSONObject> apps = new HashMap<>();
        for (Object app : result.getData()) {
            apps.put(((JSONObject) app).getString("id"), (JSONObject) app);
        }
        // apps_cloud1 holds exactly two apps, keyed by id.
        assertEquals(2, apps.size());
        assertEquals("apps_cloud1", apps.get("apps_app1ext").getString("cloudId"));
        assertEquals("apps_app1", apps.get("apps_app1ext").getString("inheritPath"));
        // A base app gets an empty inheritPath, not null.
        assertEquals("", apps.get("apps_app1").getString("inheritPath"));
    }

    @Test
    public void noCloudAnswersSuccessWithoutData() {
        // An empty list and null are both accepted.
        for (List<String> clouds : Arrays.asList(Collections.<String>emptyList(), null)) {
            CustomApiResult<List<Object>> result = new GetDesignTimeAppInfoApi()
                    .getDesigntimeAppInfoV2(clouds, false, false, false);
            assertTrue(result.getStatus());
            assertNull(result.getData());
        }
    }
}
