/*
 * Drives the init-data apply service with plain and gzip-encoded payloads against tables seeded
 * once for the class, then reads the stored rows back through TestRows. A payload maps each table
 * name to primary-key values, each with its key column, route and column values; desLanNumber
 * gives the target locale.
 */
package kd.bos.inte.service;

import static kd.bos.inte.TestRows.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.utils.GzipUtils;

public class ApplyInitDataApiServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/initdata-seed.json");
    }

    @Test
    public void updatesTheRowsThatExistAndInsertsTheRest() {
        // The two tables are keyed differently, fid for the first and fnumber for the second, and
        // both route to basedata; entry 5002 gives no fdesc.
        Map<String, Object> params = JSON.parseObject("{'desLanNumber': 'en_US', 'data': {"
                + "'t_initdata_w5_l': {'5001': {'priKey': 'fid', 'routeKey': 'basedata', 'fname': 'Steel plate', 'fdesc': 'Flat'},"
                + " '5002': {'priKey': 'fid', 'routeKey': 'basedata', 'fname': 'Steel tube'}},"
                + "'t_initdata_w5s_l': {'KG': {'priKey': 'fnumber', 'routeKey': 'basedata', 'fname': 'Kilogram'},"
                + " 'G': {'priKey': 'fnumber', 'routeKey': 'basedata', 'fname': 'Gram'}}}}");
        assertTrue(new ApplyInitDataApiService().doCustomService(params).getSuccess());
        // Ordering by fid, then locale, keeps the joined strings comparable. The untouched zh_CN
        // row for 5002 shows that other locales are left as they were, and the single space in the
        // new en_US row for 5002 is what gets stored for the fdesc the entry left out.
        assertEquals("[5001|en_US|Steel plate|Flat, 5002|en_US|Steel tube| , 5002|zh_CN|钢管|描述]",
                rows(DBRoute.basedata, "SELECT fid, flocaleid, fname, fdesc FROM t_initdata_w5_l ORDER BY fid, flocaleid").toString());
        assertEquals("[G|en_US|Gram, KG|en_US|Kilogram]",
                rows(DBRoute.basedata, "SELECT fnumber, flocaleid, fname FROM t_initdata_w5s_l ORDER BY fnumber").toString());
    }

    @Test
    public void aTableNotEndingInLAnswersEx() throws Exception {
        // With isEncrypt set, data is a gzip string rather than a map, and the message still names
        // t_initdata_w5, so the payload is unpacked before the table name is refused.
        Map<String, Object> params = JSON.parseObject("{'desLanNumber': 'en_US', 'isEncrypt': true}");
        params.put("data", GzipUtils.compress("{\"t_initdata_w5\": {\"5001\": {\"priKey\": \"fid\"}}}", "UTF-8"));
        ApiResult result = new ApplyInitDataApiService().doCustomService(params);
        assertFalse(result.getSuccess());
        assertTrue(result.getMessage().contains("t_initdata_w5"));
    }

}
