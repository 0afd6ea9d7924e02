/*
 * Saves exchange rates through the host's reflective call path, then checks both the returned
 * tally and the rows stored in bd_exrate_tree. Each input row is judged separately. The call still
 * succeeds and its data map gives count, successCount, failCount and an info list with one entry
 * per rejected row, so valid rows are stored while bad ones are described.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BatchSaveExchangeRateServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/address-seed.json");
    }

    /** Through the host, which hands the params over as the platform's JSON reader gives them. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> save(JSONObject params) throws Exception {
        // The call object names the class, the method and a one-element args array, which is the
        // shape HostExample.call dispatches on.
        JSONObject call = new JSONObject();
        call.put("class", BatchSaveExchangeRateService.class.getName());
        call.put("method", "doCustomService");
        call.put("args", new JSONArray(java.util.Collections.singletonList(params)));
        ApiResult result = (ApiResult) HostExample.call(call);
        // Success is asserted even for batches with rejected rows, since those show only inside
        // the data map.
        assertTrue(result.getSuccess());
        return (Map<String, Object>) result.getData();
    }

    @Test
    public void savesTheRatesWithTheirInverse() throws Exception {
        // Each row gives only one of the two rates, and the other is derived as its inverse.
        Map<String, Object> data = save(JSON.parseObject("{'datas': ["
            + "{'exchangeRateTableCode': 'address_RT', 'originalCurrencyCode': 'address_USD', 'targetCurrencyCode': 'address_CNY',"
            + " 'conversionDate': '2025-05-01', 'indirectRate': 0.125},"
            + "{'exchangeRateTableCode': 'address_RTX', 'originalCurrencyCode': 'address_USD', 'targetCurrencyCode': 'address_CNY',"
            + " 'conversionDate': '2025-05-01', 'expiryDate': '2025-05-31', 'directRate': 8}]}"));
        assertEquals(JSON.parseObject("{'count': 2, 'successCount': 2, 'failCount': 0, 'info': []}"), new JSONObject(data));
        DynamicObject[] rows = BusinessDataServiceHelper.load("bd_exrate_tree", "",
            new QFilter("effectdate", "=", "2025-05-01").and("orgcur", "=", 880401L).toArray(), "indirectexrate");
        assertEquals(2, rows.length);
        // rows[1] alone has an expiry date, so it is the row given only directRate 8, and its
        // indirect rate 0.125 is 1/8. That leaves rows[0] as the row given indirectRate 0.125,
        // holding the direct rate 8 = 1/0.125.
        assertEquals("880501", rows[0].getDynamicObject("exctable").getPkValue().toString());
        assertEquals(0, new BigDecimal("8").compareTo((BigDecimal) rows[0].get("excval")));
        assertEquals(0, new BigDecimal("0.125").compareTo((BigDecimal) rows[1].get("indirectexrate")));
        assertEquals("2025-05-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format(rows[1].getDate("expirydate")));
    }

    @Test
    public void reportsEachBadRowAndSavesTheGoodOnes() throws Exception {
        // Call 8 in the shared calls file is an 18-row batch in which each of the 16 messages
        // below is hit once, alongside two valid rows.
        JSONObject params = JSON.parseArray(new String(Files.readAllBytes(Paths.get("example/address-calls.json")),
            StandardCharsets.UTF_8)).getJSONObject(8).getJSONArray("args").getJSONObject(0);
        Map<String, Object> data = save(params);
        assertEquals(18, data.get("count"));
        assertEquals(2, data.get("successCount"));
        assertEquals(16, data.get("failCount"));
        String[] messages = {"目标币编码不能为空，请输入。", "汇率表编码不存在。", "原币编码不存在。", "目标币编码不存在。",
            "请输入直接汇率或间接汇率。", "直接汇率和间接汇率不能同时输入，请修改。", "原币等于目标币时，直接汇率不为1。",
            "直接汇率必须大于0。", "间接汇率不能小于等于0。", "生效日期格式错误，请检查。",
            "“汇率表”、“原币”、“目标币”、“生效日期” 的组合值与其他表单重复，请至少修改一项。",
            "address_RT汇率表未启用失效日期，不能输入失效日期。", "address_RTX汇率表已启用失效日期，请输入失效日期。",
            "失效日期格式错误，请检查。", "生效日期大于失效日期，请修改。", "“address_CNY”/“address_USD”在生效期内的汇率已存在，请修改。"};
        List<?> info = (List<?>) data.get("info");
        for (int i = 0; i < messages.length; i++) {
            // Failures are listed in input order, with dindex running from 2 to 17 for the 16
            // messages, and the text sits under the key mseeage.
            assertEquals(JSON.parseObject("{'dindex': " + (i + 2) + "}").fluentPut("mseeage", messages[i]), new JSONObject((Map<String, Object>) info.get(i)));
        }
        // The good rows are stored despite the failures; one of them is found under original
        // currency 880402.
        assertEquals(1, BusinessDataServiceHelper.load("bd_exrate_tree", "",
            new QFilter("effectdate", "=", "2024-01-01").and("orgcur", "=", 880402L).toArray()).length);
    }
}
