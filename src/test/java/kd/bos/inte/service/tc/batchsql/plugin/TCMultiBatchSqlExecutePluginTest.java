package kd.bos.inte.service.tc.batchsql.plugin;

import static kd.bos.inte.TestRows.rows;
import static org.junit.Assert.assertEquals;


import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.db.DBRoute;
import kd.bos.inte.example.HostExample;
import kd.bos.threads.ThreadPools;

public class TCMultiBatchSqlExecutePluginTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/initdata-seed.json");
    }

    @Test
    public void appliesTheVersionKeepingUserChangesAndDropsOlderRecords() {
        // The version and language are read from the file name.
        Object result = new TCMultiBatchSqlExecutePlugin().afterExecuteSqlWithResult("5.0", "1", "",
                "kd_5.0_trans_batch_sql_cosmic_bos_inte_en_US.sql").getResult().get("success");
        // Part of the work runs on the thread pools; the rows are only read once they are idle.
        ThreadPools.awaitIdle();
        assertEquals(true, result);
        // fid 1: fname still held 4.0's text -> 5.0; fdesc changed by the user -> kept.
        // fid 2: the other way round; fid 3 is inserted; the zh_CN row stays.
        assertEquals("[1|en_US|Plate v5|My desc, 2|en_US|My tube|Tube desc v5, 3|en_US|Bar v5|Bar desc v5,"
                + " 3|zh_CN|棒材|棒材描述]",
                rows(DBRoute.basedata, "SELECT fid, flocaleid, fname, fdesc FROM t_initdata_u1_l ORDER BY fid, flocaleid").toString());
        // varchar pk found through the main table's primary key (the record names no data key)
        assertEquals("[KG|en_US|Kilogram|0]", rows(DBRoute.basedata, "SELECT fnumber, flocaleid, fname, fseq FROM t_initdata_u1s_l").toString());
        // 5.0 applied, 4.0 (baseline) kept, 4.5 (never applied) and 3.0 deleted
        assertEquals("[4.0|apply|2, 5.0|apply|4]", rows(DBRoute.basedata, "SELECT fversion, fstatus, COUNT(*) FROM t_int_batchsql_record"
                + " WHERE ftablename LIKE 't_initdata_%' GROUP BY fversion, fstatus ORDER BY fversion").toString());
    }

    @Test
    public void aBadlyNamedFileAnswersSuccessFalse() {
        // Without the "_trans_" segment the name is not accepted, and the result is success false,
        // not an exception.
        assertEquals(false, new TCMultiBatchSqlExecutePlugin().afterExecuteSqlWithResult("5.0", "1", "",
                "kd_5.0_batch_sql_cosmic_bos_inte_en_US.sql").getResult().get("success"));
    }

}
