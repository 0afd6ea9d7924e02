/*
 * Checks the data-exist service against a table created inline. For each primary-key entry it
 * marks those that have a row in the target locale, and it refuses a table name that carries extra
 * SQL.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;

public class CheckDataExistApiServiceTest {

    @Test
    public void marksOnlyThePkThatHasARowAndRejectsABadTableName() {
        HostExample.seed(JSON.parseObject("{'sql': ["
                + "'CREATE TABLE t_w2_test_l (fpkid VARCHAR(36) PRIMARY KEY, fid BIGINT, flocaleid VARCHAR(10))',"
                + "\"INSERT INTO t_w2_test_l VALUES ('a', 1, 'en_US')\", \"INSERT INTO t_w2_test_l VALUES ('b', 2, 'zh_CN')\"]}"));
        Map<String, Object> params = JSON.parseObject("{'tableName': 't_w2_test_l', 'desLanNumber': 'en_US',"
                + " 'data': {'1': {'priKey': 'fid'}, '2': {'priKey': 'fid'}}}");
        ApiResult result = new CheckDataExistApiService().doCustomService(params);
        Map<?, ?> data = JSON.parseObject((String) result.getData());
        // fid 1 has an en_US row and so gains an empty exist flag, while fid 2 has only zh_CN and
        // comes back as sent. The result data is a JSON string and is parsed before comparing.
        assertEquals(JSON.parseObject("{'priKey': 'fid', 'exist': ''}"), data.get("1"));
        assertEquals(JSON.parseObject("{'priKey': 'fid'}"), data.get("2"));

        params.put("tableName", "t_w2_test_l where 1=1");
        // Appending a where clause to the table name makes the call fail.
        assertFalse(new CheckDataExistApiService().doCustomService(params).getSuccess());
    }
}
