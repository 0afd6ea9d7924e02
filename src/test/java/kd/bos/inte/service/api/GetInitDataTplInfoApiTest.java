/*
 * Checks that GetInitDataTplInfo answers, for the named app only, the tables recorded for it. Each
 * table entry carries the master ids, route key, primary key and translated field names. The
 * answer is a gzipped JSON string.
 */
package kd.bos.inte.service.api;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.utils.GzipUtils;

public class GetInitDataTplInfoApiTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/timezone-seed.json");
    }

    @Test
    public void answersTheRecordedTablesOfTheNamedAppsOnly() throws Exception {
        // The argument is one app number, and the data is a gzipped string.
        String data = (String) new GetInitDataTplInfoApi().GetInitDataTplInfo("tz77_hr").getData();
        // Unzipped with the three-argument uncompress, passing false.
        JSONArray apps = JSON.parseObject(GzipUtils.uncompress(data, "utf-8", false)).getJSONArray("apps");
        // Only tz77_hr is listed, even though other apps are seeded.
        assertEquals(1, apps.size());
        assertEquals("tz77_hr", apps.getJSONObject(0).getString("app"));
        JSONArray tables = apps.getJSONObject(0).getJSONArray("tables");
        // One recorded table for this app.
        assertEquals(1, tables.size());
        assertEquals(JSON.parseObject("{'tableName': 't_tz77_hr_l', 'masterIds': ['1001', '1002'], 'routeKey': 'tz77hr',"
            + " 'pkName': 'fid', 'fieldName': ['fname', 'fdescription']}"), tables.getJSONObject(0));
    }
}
