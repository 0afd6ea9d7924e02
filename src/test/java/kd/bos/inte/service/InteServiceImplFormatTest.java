/*
 * Checks how IInteService builds a user's regional format, as maps of date, time, number, calendar
 * and currency settings, from the user's own setting, a format scheme or a built-in default.
 * getUserFormat keeps its answer in thread-local state per user, so the first test clears
 * ThreadLocals before each user to force a fresh lookup. The other tests cover the form variant,
 * which derives sign prefixes and suffixes, and the default programme and per-id formats.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.example.HostExample;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ThreadLocals;

public class InteServiceImplFormatTest {

    /**
     * Seeded user ids: one with its own setting, one on a scheme, and one resolved through its
     * country.
     */
    private static final Long CUSTOM = 7301001L;
    private static final Long SCHEME = 7301002L;
    private static final Long COUNTRY = 7301003L;
    private static IInteService service;

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/format-seed.json");
        service = ServiceFactory.getService(IInteService.class);
    }

    @Test
    public void userFormatFromOwnSettingSchemeOrBuiltInDefault() {
        ThreadLocals.clearAll();
        Map<String, Object> custom = service.getUserFormat(CUSTOM);
        assertEquals("dd/MM/yyyy", custom.get("dateFormat"));
        assertEquals("de-DE", custom.get("locale"));
        assertEquals("2", ((Map<?, ?>) custom.get("calendarFormat")).get("firstDayOfWeek"));
        assertEquals("###,###,###", ((Map<?, ?>) custom.get("numberFormat")).get("numGroupFormat"));
        ThreadLocals.clearAll();
        // the scheme's first DATE by FORDERSEQ ("dd.mm.yyyy"), its separator "b" kept as is
        Map<String, Object> scheme = service.getUserFormat(SCHEME);
        // The stored pattern dd.mm.yyyy comes back as dd.MM.yyyy.
        assertEquals("dd.MM.yyyy", scheme.get("dateFormat"));
        assertEquals("vorm.", ((Map<?, ?>) scheme.get("timeFormat")).get("am"));
        assertEquals("b", ((Map<?, ?>) scheme.get("numberFormat")).get("numSeparator"));
        ThreadLocals.clearAll();
        // the country's scheme is not a top-10 one: the global scheme is incomplete, so the built-in default
        Map<String, Object> country = service.getUserFormat(COUNTRY);
        // The date pattern is the built-in default, while the locale fr-FR matches the user's
        // default programme checked in the last test.
        assertEquals("yyyy/M/d", country.get("dateFormat"));
        assertEquals("fr-FR", country.get("locale"));
        // kept for the thread until the request ends, for each user
        assertSame(country, service.getUserFormat(COUNTRY));
        // A different user gets its own entry rather than the one just cached.
        assertEquals("dd/MM/yyyy", service.getUserFormat(CUSTOM).get("dateFormat"));
        // Clears the thread's cached formats so that later tests start without them.
        ThreadLocals.clearAll();
    }

    @Test
    public void userFormFormatComputesSignsFromTheScheme() {
        Map<String, Object> form = service.getUserFormFormat(SCHEME);
        Map<?, ?> number = (Map<?, ?>) form.get("numberFormat");
        assertEquals("(", number.get("negPrefix"));
        assertEquals(")", number.get("negSuffix"));
        // The same scheme's separator "b", which getUserFormat keeps as is, becomes a space in the
        // form variant.
        assertEquals(" ", number.get("numSeparator"));
        Map<?, ?> currency = (Map<?, ?>) form.get("currencyFormat");
        // The euro sign follows the amount in both cases, and negatives get a minus in front.
        assertEquals("", currency.get("posPrefix"));
        assertEquals("€", currency.get("posSuffix"));
        assertEquals("-", currency.get("negPrefix"));
        assertEquals("€", currency.get("negSuffix"));
        currency = (Map<?, ?>) service.getUserFormFormat(CUSTOM).get("currencyFormat");
        // The custom setting wraps negatives as "($" and ")".
        assertEquals("($", currency.get("negPrefix"));
        assertEquals(")", currency.get("negSuffix"));
    }

    @Test
    public void defaultProgrammeIsCreatedOnceAndFormatsById() {
        // This user has no format setting of its own, yet getUserDefaultProgramme below still
        // answers with the default programme.
        assertNull(service.getIntFormatcfg(7301004L));
        DynamicObject byDefault = service.getDefaultProgramme();
        assertEquals("zh-CN", byDefault.getString("number"));
        assertEquals(byDefault.getPkValue(), service.getUserDefaultProgramme(7301004L).getPkValue());
        assertEquals("fr-FR", service.getUserDefaultProgramme(COUNTRY).getString("number"));

        // Id 0 gives the default zh-CN format with demo currency "1". A scheme id gives that
        // scheme's values, its negative format being the sign and the symbol joined by a comma.
        Map<String, Object> format = service.getFormat(0L);
        assertEquals("zh-CN", format.get("locale"));
        assertEquals("yyyy/M/d", format.get("dateFormat"));
        assertEquals("1", ((Map<?, ?>) format.get("currencyFormat")).get("demoCurrency"));
        format = service.getFormat(494161697901147136L);
        assertEquals("dd.MM.yyyy", format.get("dateFormat"));
        assertEquals("7301401", ((Map<?, ?>) format.get("currencyFormat")).get("demoCurrency"));
        assertEquals("-,€", ((Map<?, ?>) format.get("currencyFormat")).get("negativeFormat"));
    }
}
