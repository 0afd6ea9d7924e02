/*
 * Exercises the time-zone side of IInteService on seeded users, organisations and zones, comparing
 * zones by their number. A user's zone comes from the user's own setting, taking account of a
 * client type such as mobile or web, and otherwise from fallbacks that end at the system zone.
 * Saving changes what later reads return, and updateUserTimeZone also logs the previous and the
 * new zone numbers. Organisations and business organisations are resolved the same way.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.cache.InteCacheMrgNew;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InteServiceImplTimezoneTest {

    private static IInteService service;

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/timezone-seed.json");
        service = ServiceFactory.getService(IInteService.class);
    }

    private static String number(DynamicObject timezone) {
        return timezone.getString("number");
    }

    private static DynamicObject zone(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "inte_timezone");
    }

    @Test
    public void userOrgAndSystemZonesFallBackFromOwnToCountryToSystem() {
        // The service returned by ServiceFactory is the InteServiceImpl implementation.
        assertTrue(service instanceof InteServiceImpl);
        assertEquals("tz77-london", number(service.getSysTimezone()));
        // The cache manager answers the same mobile zone that the service returns below.
        assertEquals("tz77-newyork", number(new InteCacheMrgNew().getUserTimezone(770001L, "mobile")));
        assertEquals("tz77-shanghai", number(service.getUserTimezone(770001L)));
        assertEquals("tz77-newyork", number(service.getUserTimezone(770001L, "mobile")));
        // This user has no mobile-specific zone, so the mobile lookup still answers a general one.
        assertEquals("tz77-shanghai", number(service.getUserTimezone(770004L, "mobile")));
        assertEquals("tz77-tokyo", number(service.getUserTimezone(770002L, "web")));
        // A user with nothing set gets the system zone.
        assertEquals("tz77-london", number(service.getUserTimezone(770003L)));
        assertEquals("tz77-tokyo", number(service.getOrgTimezone(770601L)));
        // An unknown org id also gets the system zone.
        assertEquals("tz77-london", number(service.getOrgTimezone(770699L)));
        assertEquals("tz77-sydney", number(service.getBizOrgTimezone(770602L)));
        // getTimeZone returns the user's setting record rather than the zone; the second test
        // reads the zone from the record's timezone field.
        assertEquals(770501L, service.getTimeZone(770001L).getPkValue());
    }

    @Test
    public void savedZonesAreStoredAndReadBackAndTheChangeIsLogged() throws Exception {
        service.saveUserTimezone(770006L, zone(770105L));
        service.saveUserTimezone(770008L, zone(770104L));
        assertEquals("tz77-sydney", number(service.getUserTimezone(770006L)));
        assertEquals("tz77-tokyo", number(service.getUserTimezone(770008L)));
        assertEquals(770105L, service.getTimeZone(770006L).getDynamicObject("timezone").getPkValue());

        service.saveUserTimezone(770007L, zone(770104L), "mobile");
        assertEquals("tz77-tokyo", number(service.getUserTimezone(770007L, "mobile")));
        // Saving for mobile leaves the web lookup on the user's earlier zone.
        assertEquals("tz77-shanghai", number(service.getUserTimezone(770007L, "web")));

        // The update goes by zone number and answers a map whose isSuccess reports the outcome.
        assertEquals(true, service.updateUserTimeZone(770005L, "tz77-london").get("isSuccess"));
        assertEquals("tz77-london", number(service.getUserTimezone(770005L)));
        DynamicObject log = BusinessDataServiceHelper.loadSingle("inte_updateutzlog",
            new QFilter("userid", "=", 770005L).toArray());
        // The log records the zone numbers from before and after the change.
        assertEquals("tz77-tokyo", log.getString("pretimezone"));
        assertEquals("tz77-london", log.getString("currtimezone"));
        // a format setting without a time zone gets one
        assertEquals(true, service.updateUserTimeZone(770009L, "tz77-london").get("isSuccess"));
        // The user's format setting, which had no zone, now holds the id of the zone just set.
        assertEquals(770102L, BusinessDataServiceHelper.loadSingle(770521L, "inte_formatcfg").get("timezone"));

        service.saveOrgTimezone(770605L, zone(770105L));
        assertEquals("tz77-sydney", number(service.getOrgTimezone(770605L)));
        // the map form as the host hands it over: {"entity", "id"} values load the zones
        HostExample.call(JSON.parseObject("{'class': 'kd.bos.inte.api.IInteService', 'method': 'saveOrgTimezone', 'args': [{"
            + "'770603': {'entity': 'inte_timezone', 'id': 770101}, '770604': {'entity': 'inte_timezone', 'id': 770103}}]}"));
        // Each org in the map gets the zone its entry names.
        assertEquals("tz77-shanghai", number(service.getOrgTimezone(770603L)));
        assertEquals("tz77-newyork", number(service.getOrgTimezone(770604L)));
        // Exactly one row is stored for each of the two orgs.
        assertEquals(2, BusinessDataServiceHelper.load("inte_orgtimezone", "org,timezone",
            new QFilter("org", "in", Arrays.asList(770603L, 770604L)).toArray()).length);
    }

    @Test
    public void anUnknownUserOrZoneNumberIsRefused() {
        // An unknown user id is refused with isSuccess false and a message that covers a bad id or
        // a bad zone number.
        Map<String, Object> result = service.updateUserTimeZone(770099L, "tz77-london");
        assertEquals(false, result.get("isSuccess"));
        assertEquals("人员ID或时区编码有误，请修改。", result.get("errMsg"));
        // An unknown zone number is refused too.
        assertFalse((Boolean) service.updateUserTimeZone(770005L, "tz77-nowhere").get("isSuccess"));
    }

    @Test
    public void countryConfigurationAndDefaultCountry() {
        // The country configuration maps the country's zone and regional format by key.
        Map<String, DynamicObject> config = service.getCountryConfiguration(770301L);
        assertEquals("tz77-tokyo", number(config.get("timezone")));
        assertEquals(770401L, config.get("regionalformat").getPkValue());

        Map<?, ?> country = (Map<?, ?>) service.getUserInfo(770001L).get("defaultCountry");
        assertNotNull(country);
        // defaultCountry in the user info is a map holding the id as a string, together with
        // number, name and area code.
        assertEquals("770301", country.get("id"));
        assertEquals("TZ77JP", country.get("number"));
        assertEquals("日本", country.get("name"));
        assertEquals("+81", country.get("areaCode"));
    }
}
