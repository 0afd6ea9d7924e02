/*
 * Runs the scheduled licence check task once on the licence seed. Afterwards en_US, which was
 * enabled beforehand, leaves the enabled-language list. Its row 9102 loses both the enabled and
 * the default flag, row 328738425610159104 becomes the default, and row 9101 stays disabled.
 */
package kd.bos.inte.service.tc.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.example.HostExample;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;

public class LanguageLicenseCheckTaskTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/license-seed.json");
    }

    @Test
    public void disablesTheUnlicensedDefaultLanguageAndMovesTheDefaultToChinese() {
        // Pins the starting state, so a failure below points at the task rather than the seed.
        assertTrue(InteServiceHelper.getEnabledLang().stream().anyMatch(lang -> "en_US".equals(lang.getNumber())));
        new LanguageLicenseCheckTask().execute(RequestContext.get(), new HashMap<>());
        assertFalse(InteServiceHelper.getEnabledLang().stream().anyMatch(lang -> "en_US".equals(lang.getNumber())));
        DynamicObject english = BusinessDataServiceHelper.loadSingle(9102L, "inte_enabledlanguage");
        assertFalse(english.getBoolean("enabledlang"));
        assertFalse(english.getBoolean("isdefault"));
        assertTrue(BusinessDataServiceHelper.loadSingle(328738425610159104L, "inte_enabledlanguage").getBoolean("isdefault"));
        // cosmic-only languages are left as they were
        assertFalse(BusinessDataServiceHelper.loadSingle(9101L, "inte_enabledlanguage").getBoolean("enabledlang"));
    }
}
