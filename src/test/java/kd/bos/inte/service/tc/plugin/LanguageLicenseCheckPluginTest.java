/*
 * Runs the language licence check plug-in as the host would after executing the upgrade SQL of one
 * language, using the licence seed. For zh_TW the plug-in reports success and enables row 9101 at
 * once. For en_US, row 9102 stays disabled, row 328738425610159104 is the default afterwards, and
 * the plan trans_tc_checkLanguageLicensePlan is created.
 */
package kd.bos.inte.service.tc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.inte.example.HostExample;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;

public class LanguageLicenseCheckPluginTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/license-seed.json");
    }

    @Test
    public void enablesACosmicOnlyLanguageAndSchedulesTheCheckForAnother() {
        LanguageLicenseCheckPlugin plugin = new LanguageLicenseCheckPlugin();
        // Only the SQL file name differs between the two calls, so it is what selects the
        // language.
        assertEquals(Boolean.TRUE, plugin.afterExecuteSqlWithResult("5.0", "1", "basedata",
                "x_trans_languagelicensecheck_zh_TW.sql").getResult().get("success"));
        assertTrue(BusinessDataServiceHelper.loadSingle(9101L, "inte_enabledlanguage").getBoolean("enabledlang"));
        // the enabled-language list (read by SQL) shows it at once
        assertTrue(InteServiceHelper.getEnabledLang().stream().anyMatch(lang -> "zh_TW".equals(lang.getNumber())));

        // en_US also has an EAS build: the licence is refused, so it is not enabled, and the check job runs
        plugin.afterExecuteSqlWithResult("5.0", "1", "basedata", "x_trans_languagelicensecheck_en_US.sql");
        assertFalse(BusinessDataServiceHelper.loadSingle(9102L, "inte_enabledlanguage").getBoolean("enabledlang"));
        assertTrue(BusinessDataServiceHelper.loadSingle(328738425610159104L, "inte_enabledlanguage").getBoolean("isdefault"));
        // The schedule is looked up by plan number; null would mean the check job was never
        // scheduled.
        assertNotNull(BusinessDataServiceHelper.loadSingle("sch_schedule", "status",
                new QFilter[] {new QFilter("number", "=", "trans_tc_checkLanguageLicensePlan")}));
    }
}
