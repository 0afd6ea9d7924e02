/*
 * Runs the task that records multi-language tables holding data for one product type, then reads
 * back its configuration and record rows. Each test uses its own product type (apps_t1, apps_t2 or
 * apps_t3), so rows written by one test are not read by another while the seed is loaded once for
 * the class.
 */
package kd.bos.inte.service.tc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.example.HostExample;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TCDB2InitDataTaskTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/apps-seed.json");
    }

    /**
     * The task gets only the product type, and entity just picks which result entity is read back,
     * so each call runs the whole task again. Rows are mapped by tablename, so if one table had
     * two rows only the last would be kept.
     */
    private static Map<String, DynamicObject> run(String entity, String productType) {
        Map<String, Object> params = new HashMap<>();
        params.put("producttype", productType);
        new TCDB2InitDataTask().execute(RequestContext.get(), params);
        Map<String, DynamicObject> byTable = new HashMap<>();
        for (DynamicObject obj : BusinessDataServiceHelper.load(entity, "",
                new QFilter("producttype", "=", productType).toArray())) {
            byTable.put(obj.getString("tablename"), obj);
        }
        return byTable;
    }

    /**
     * masterids_tag is a comma-separated id list; comparing it as a set ignores order and repeats.
     */
    private static HashSet<String> ids(DynamicObject record) {
        return new HashSet<>(Arrays.asList(record.getString("masterids_tag").split(",")));
    }

    @Test
    public void recordsTheMultiLangTablesThatHoldData() {
        Map<String, DynamicObject> confs = run(TCDB2InitDataTask.INTE_INITDATA_CONF, "apps_t1");
        DynamicObject bill = confs.get("t_apps_bill_l");
        // Joining four fields with | checks them in one assertion; the entry table gets its own pk
        // column, fentryid.
        assertEquals("apps_inte|fid|fname|apps", bill.getString("appnumber") + "|" + bill.getString("pkname")
                + "|" + bill.getString("fieldname") + "|" + bill.getString("routekey"));
        assertEquals("fentryid", confs.get("t_apps_billentry_l").getString("pkname"));
        assertFalse(confs.containsKey("t_apps_empty_l"));
        assertFalse(confs.containsKey("t_apps_nolang_l"));
        Map<String, DynamicObject> records = run(TCDB2InitDataTask.INTE_INITDATA_RECORD, "apps_t1");
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), ids(records.get("t_apps_bill_l")));
        assertEquals("1", records.get("t_apps_bill_l").getString("envconfig"));
    }

    @Test
    public void runAgainUpdatesChangedTablesAndDeletesEmptiedOnes() {
        run(TCDB2InitDataTask.INTE_INITDATA_CONF, "apps_t2");
        // Between the runs the seed adds an en_US row with id 2 to t_apps_chg_l, gives type
        // apps_chg a second multi-language field desc, and empties t_apps_chgentry_l. The rerun
        // must then list both field aliases, record ids 1 and 2, and drop the emptied table from
        // both entities.
        HostExample.seed(JSON.parseObject("{'sql': [\"INSERT INTO t_apps_chg_l VALUES ('c2', 2, 'en_US', 'Two', 'Second')\","
                + " 'DELETE FROM t_apps_chgentry_l'], 'types': {'apps_chg': {'alias': 't_apps_chg', 'dbRouteKey': 'apps',"
                + " 'primaryKey': 'fid', 'properties': [{'name': 'name', 'alias': 'fname', 'multiLang': true},"
                + " {'name': 'desc', 'alias': 'fdesc', 'multiLang': true}]}}}"));
        Map<String, DynamicObject> confs = run(TCDB2InitDataTask.INTE_INITDATA_CONF, "apps_t2");
        assertEquals("fname,fdesc", confs.get("t_apps_chg_l").getString("fieldname"));
        assertFalse(confs.containsKey("t_apps_chgentry_l"));
        Map<String, DynamicObject> records = run(TCDB2InitDataTask.INTE_INITDATA_RECORD, "apps_t2");
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), ids(records.get("t_apps_chg_l")));
        assertFalse(records.containsKey("t_apps_chgentry_l"));
    }

    @Test
    public void aFormWhoseTableCannotBeReadKeepsItsRows() {
        run(TCDB2InitDataTask.INTE_INITDATA_RECORD, "apps_t3");
        // Renaming makes the table unreadable on route apps while the rows from the earlier run
        // stay, so both entities must keep their rows for the form. The finally block restores the
        // name for the shared seed.
        DB.execute(DBRoute.of("apps"), "ALTER TABLE t_apps_bill_l RENAME TO t_apps_bill_l_away", null);
        try {
            assertTrue(run(TCDB2InitDataTask.INTE_INITDATA_CONF, "apps_t3").containsKey("t_apps_bill_l"));
            assertTrue(run(TCDB2InitDataTask.INTE_INITDATA_RECORD, "apps_t3").containsKey("t_apps_billentry_l"));
        } finally {
            DB.execute(DBRoute.of("apps"), "ALTER TABLE t_apps_bill_l_away RENAME TO t_apps_bill_l", null);
        }
    }
}
