/*
 * Drives the address commits of IInteService, obtained from ServiceFactory, with arguments taken
 * by position from a shared file of recorded calls. commitAddressConfig stores a format with its
 * country, structure and format rows. commitAddressInfo stores an address checked against such a
 * format. Each result carries a success flag, an id and an error map keyed by the field at fault,
 * and the tests check these as well as the stored tables directly.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.inte.api.address.AddressConfigInfo;
import kd.bos.inte.example.HostExample;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InteServiceImplAddressTest {

    private static JSONArray calls;

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/address-seed.json");
        calls = JSON.parseArray(new String(Files.readAllBytes(Paths.get("example/address-calls.json")), StandardCharsets.UTF_8));
    }

    /**
     * Returns the first argument of the given call in the file; for example, arg(2) is the valid
     * address.
     */
    private static JSONObject arg(int call) {
        return calls.getJSONObject(call).getJSONArray("args").getJSONObject(0);
    }

    private static IInteService service() {
        return ServiceFactory.getService(IInteService.class);
    }

    /**
     * Returns the first column of the first row, or -1 when the query finds nothing, so a missing
     * row fails the equality checks instead of throwing.
     */
    private static long count(String sql, long fid) {
        return DB.query(DBRoute.basedata, sql, new Object[] {fid}, rs -> rs.next() ? rs.getLong(1) : -1L);
    }

    @Test
    public void commitAddressConfigSavesFormatCountryStructAndFormatRows() {
        AddressCommitResult result = service().commitAddressConfig(arg(0).toJavaObject(AddressConfigInfo.class));
        assertTrue(result.getSuccess());
        long id = result.getId();
        DynamicObject config = BusinessDataServiceHelper.loadSingle(id, "cts_addressconfig");
        assertEquals("address_FMT2", config.getString("number"));
        assertEquals("Shenzhen address", config.getLocaleString("name").get("en_US"));
        assertEquals(880001L, count("SELECT fbasedataid FROM t_cts_addrconfigcountry WHERE fid = ?", id));
        // Committing the same config again is refused under defaultFormat, because the first
        // commit already made it the country's default format.
        assertEquals("国家下已经存在默认地址格式", service().commitAddressConfig(arg(0).toJavaObject(AddressConfigInfo.class))
            .getErrorMsg().get("defaultFormat"));
        // countryid, admindivision1..2 (level 2), street1, detail: the structure leaves the country out
        assertEquals(4L, count("SELECT COUNT(*) FROM t_cts_addrconfigstruct WHERE fid = ?", id));
        assertEquals(1L, count("SELECT COUNT(*) FROM t_cts_addrconfigstruct WHERE fid = ? AND fpreconfigid = 880105"
            + " AND fisshow = '1' AND fisnewline = '1' AND flengthspec = '1'", id));
        // There are five format rows against four structure rows, so the format keeps every part,
        // the country among them.
        assertEquals(5L, count("SELECT COUNT(*) FROM t_cts_addrconfigformat WHERE fid = ?", id));
        // The prefix, suffix and include flag of the part with preconfig 880105 are stored as
        // given.
        assertEquals(1L, count("SELECT COUNT(*) FROM t_cts_addrconfigformat WHERE fid = ? AND fpreconfigid = 880105"
            + " AND fprefix = 'No.' AND fsuffix = 'St' AND fisinclude = '1'", id));

        // an address against the format just committed needs its required division
        JSONObject address = new JSONObject().fluentPut("addressConfigId", id).fluentPut("country", 880001L);
        // The committed format requires a division, so an address with only a country and a format
        // is refused under admindivision.
        assertEquals("行政区划不能为空，请输入。", service().commitAddressInfo(address).getErrorMsg().get("admindivision"));
    }

    @Test
    public void commitAddressConfigAnswersUnknownCountryAndOverlongPrefix() {
        AddressCommitResult result = service().commitAddressConfig(arg(1).toJavaObject(AddressConfigInfo.class));
        // Both faults come back in one answer, each under its own field, and the country message
        // quotes the unknown id.
        assertEquals("【880999】国家不存在", result.getErrorMsg().get("countryid"));
        assertEquals("超长", result.getErrorMsg().get("prefix"));
        // An id of 0 means nothing was saved.
        assertEquals(0L, result.getId());
    }

    @Test
    public void commitAddressInfoSavesAddressWithDivisionsUpTheParentChain() {
        // Both division levels end up filled through the parent chain, and source keeps the
        // caller's value.
        AddressCommitResult result = service().commitAddressInfo(arg(2));
        assertTrue(result.getSuccess());
        DynamicObject address = BusinessDataServiceHelper.loadSingle(result.getId(), "cts_address");
        assertEquals("880001", address.getDynamicObject("countryid").getPkValue().toString());
        assertEquals("880301", address.getDynamicObject("configid").getPkValue().toString());
        assertEquals("880201", address.getDynamicObject("admindivisionid1").getPkValue().toString());
        assertEquals("880202", address.getDynamicObject("admindivisionid2").getPkValue().toString());
        assertEquals("Keyuan Road 1", address.getString("street1"));
        assertEquals("address_test", address.getString("source"));
    }

    @Test
    public void commitAddressInfoAnswersTheCodesErrors() {
        String[][] expected = {
            {"addressConfigId", "地址格式不能为空，请输入。"},
            {"empty", "国家/地区不能为空，请输入。"},
            {"country", "【880999】国家/地区不存在。"},
            {"admindivision", "【880001】国家或地区下不存在对应的行政区划【880203】"},
            {"admindivision", "行政区划不能为空，请输入。"}};
        for (int i = 0; i < expected.length; i++) {
            // Calls 3 to 7 each carry one fault, and each must fail with exactly one message under
            // the expected key.
            AddressCommitResult result = service().commitAddressInfo(arg(3 + i));
            Map<String, String> errors = result.getErrorMsg();
            assertEquals(Boolean.FALSE, result.getSuccess());
            assertEquals(1, errors.size());
            assertEquals(expected[i][1], errors.get(expected[i][0]));
        }
    }
}
