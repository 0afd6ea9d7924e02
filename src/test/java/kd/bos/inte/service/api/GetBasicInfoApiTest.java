/*
 * Checks that GetBasicInfoApi reports as defaultLang the single enabled language marked as
 * default. The answer is gzipped JSON, and it is compared with InteServiceHelper.getEnabledLang.
 */
package kd.bos.inte.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.inte.InteServiceHelper;

public class GetBasicInfoApiTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/timezone-seed.json");
    }

    /** t_int_enabledlanguagenew is shared with other topics: the seeded ja_JP is enabled, the answer is the one default. */
    @Test
    public void answersTheDefaultOfTheEnabledLanguagesGzipped() throws Exception {
        // Status must be true before the data is unzipped.
        CustomApiResult<String> result = new GetBasicInfoApi().getBasicInfo();
        assertTrue(result.getStatus());
        // Data is a gzipped UTF-8 JSON string holding defaultLang.
        String defaultLang = JSON.parseObject(GzipUtils.uncompress(result.getData(), "UTF-8")).getString("defaultLang");

        List<EnabledLang> enabled = InteServiceHelper.getEnabledLang();
        assertTrue(enabled.stream().anyMatch(lang -> "ja_JP".equals(lang.getNumber())));
        // The seeded ja_JP being enabled does not by itself say which language is default, so the
        // expected value is read here.
        List<String> defaults = enabled.stream().filter(lang -> lang.isDefault).map(EnabledLang::getNumber)
            .collect(Collectors.toList());
        // Exactly one enabled language is marked default.
        assertEquals(1, defaults.size());
        assertEquals(defaults.get(0), defaultLang);
    }
}
