/*
 * Checks that TelephoneNumberService validates one number against each listed country code and
 * fails when no number is sent.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.api.ApiResult;

public class TelephoneNumberServiceTest {

    @Test
    public void checksTheNumberPerCountryAndAnswersExWithoutANumber() {
        ApiResult result = new TelephoneNumberService().doCustomService(
                JSON.parseObject("{'countryNumbers': 'CN,US', 'telephoneNumber': '13800138000'}"));
        // Data is a JSON string mapping each country to the text "true" or "false", not to
        // booleans.
        assertEquals(JSON.parseObject("{'CN': 'true', 'US': 'false'}"), JSON.parseObject((String) result.getData()));
        // A request with countries but no telephoneNumber fails.
        assertFalse(new TelephoneNumberService().doCustomService(JSON.parseObject("{'countryNumbers': 'CN,US'}")).getSuccess());
    }
}
