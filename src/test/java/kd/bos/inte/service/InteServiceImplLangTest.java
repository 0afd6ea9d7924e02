/*
 * Checks the language lists IInteService returns as EnabledLang objects: the enabled languages,
 * the multi-language ones, the print ones, a user's language and the languages to rebuild metadata
 * in. Assertions compare by number, either through a map or as a comma-joined string.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.example.HostExample;
import kd.bos.service.ServiceFactory;

public class InteServiceImplLangTest {

    private static IInteService service;

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/format-seed.json");
        service = ServiceFactory.getService(IInteService.class);
    }

    private static Map<String, EnabledLang> byNumber(List<EnabledLang> langs) {
        // Collectors.toMap throws on a repeated number, so a duplicate language fails the test.
        return langs.stream().collect(Collectors.toMap(EnabledLang::getNumber, Function.identity()));
    }

    private static String numbers(List<EnabledLang> langs) {
        // Joins the numbers in list order, so order is part of every comparison.
        return langs.stream().map(EnabledLang::getNumber).collect(Collectors.joining(","));
    }

    @Test
    public void enabledLangTakesNamesFromLanguageTableWithOneDefault() {
        List<EnabledLang> langs = service.getEnabledLang();
        Map<String, EnabledLang> byNumber = byNumber(langs);
        assertEquals("English (US)", byNumber.get("en_US").getName());
        assertEquals("EN", byNumber.get("en_US").getLangCode());
        assertTrue(byNumber.get("zh_CN").getIsDefault());
        // Exactly one language is marked as the default.
        assertEquals(1, langs.stream().filter(EnabledLang::getIsDefault).count());
    }

    @Test
    public void multiLangAndPrintLangs() {
        List<EnabledLang> multi = service.getMultiLangEnabledLang();
        assertEquals("en_US", numbers(multi));
        // no zh_CN among them: the first becomes the default
        assertTrue(multi.get(0).getIsDefault());
        // The argument selects the print list: "0" gives only LR, and "1" puts en_US before it.
        assertEquals("LR", numbers(service.getLocalLangForPrint("0")));
        assertEquals("en_US,LR", numbers(service.getLocalLangForPrint("1")));
    }

    @Test
    public void userLangSetOrSimplifiedChinese() {
        EnabledLang set = service.getUserLang(7301001L);
        assertEquals("en_US", set.getNumber());
        assertEquals("7301501", set.getId());
        // A user's own language comes with its id but without a language code.
        assertNull(set.getLangCode());
        EnabledLang unset = service.getUserLang(7301002L);
        assertEquals("zh_CN", unset.getNumber());
        // A user without a language gets zh_CN with its fixed id.
        assertEquals("328738425610159104", unset.getId());
    }

    @Test
    public void rebuildMetaLangAddsBuiltLanguagesNotEnabled() {
        List<EnabledLang> enabled = service.getEnabledLang();
        List<EnabledLang> langs = service.getRebuildMetaLang();
        // The enabled languages come first, in the same order, followed by languages that are
        // built but not enabled.
        assertEquals(numbers(enabled), numbers(langs.subList(0, enabled.size())));
        // en_US is built too but already enabled: only th_TH is added
        assertEquals(1, langs.stream().filter(l -> "en_US".equals(l.getNumber())).count());
        EnabledLang th = byNumber(langs.subList(enabled.size(), langs.size())).get("th_TH");
        // An added language carries its code and id just like an enabled one.
        assertEquals("TH", th.getLangCode());
        assertEquals("7301503", th.getId());
    }
}
