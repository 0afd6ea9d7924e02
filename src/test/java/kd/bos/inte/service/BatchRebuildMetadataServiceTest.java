/*
 * Tests the batch metadata rebuild, which takes a "-"-separated list of app ids and a task id,
 * answers at once and rebuilds on a background thread. Progress and the final report are cached
 * under the batchRebuildMeta type, keyed by task id, and read back here as JSON.
 * ThreadPools.awaitIdle is called before each read of a finished report.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.api.ApiResult;
import kd.bos.inte.example.HostExample;
import kd.bos.inte.service.cache.InteCacheMrg;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.threads.ThreadPools;

public class BatchRebuildMetadataServiceTest {

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/meta-seed.json");
    }

    /**
     * isEncrypt tells the service that appIds and taskId arrive as gzip strings.
     */
    private static ApiResult rebuild(Object appIds, Object taskId, boolean isEncrypt) {
        Map<String, Object> params = new HashMap<>();
        params.put("appIds", appIds);
        params.put("taskId", taskId);
        params.put("isEncrypt", isEncrypt);
        return new BatchRebuildMetadataService().doCustomService(params);
    }

    private static JSONObject cached(String taskId) {
        return JSON.parseObject(InteCacheMrg.getCache("batchRebuildMeta", taskId));
    }

    @Test
    public void answersAtOnceWhileRunningThenCachesTheResultPerApp() {
        ApiResult result;
        // the stand-in's rebuild reads the registry under its lock: holding it keeps the background work waiting
        synchronized (MetadataDao.class) {
            result = rebuild("meta_app1-meta_nope", "meta_t_plain", false);
            // While the lock is held the background work cannot finish, so the cached entry still
            // shows Running in place of an end time.
            assertEquals("Running", cached("meta_t_plain").getString("endTime"));
        }
        // The call has already returned before the lock was released, so the service answered
        // without waiting for the rebuild.
        assertEquals("应用成功", result.getData());
        ThreadPools.awaitIdle();
        JSONObject done = cached("meta_t_plain");
        assertFalse(done.getBooleanValue("success"));
        // There is one report per app, in the order given. The unknown id fails only its own
        // entry, but the overall success is false.
        assertEquals(JSON.parseArray("[{'success': true, 'appNumber': '', 'appId': 'meta_app1'},"
                + "{'success': false, 'appNumber': '', 'appId': 'meta_nope', 'errorInfo': ['App not found: meta_nope']}]"),
                done.getJSONArray("rebuildInfo"));
    }

    @Test
    public void readsGzippedParamsAndFailsOnEmptyAppIds() throws Exception {
        ApiResult result = rebuild(GzipUtils.compress("meta_app2-meta_app1", "utf-8"),
                GzipUtils.compress("meta_t_gzip", "utf-8"), true);
        ThreadPools.awaitIdle();
        assertEquals("应用成功", result.getData());
        assertEquals(true, cached("meta_t_gzip").getBooleanValue("success"));
        assertEquals(2, cached("meta_t_gzip").getJSONArray("rebuildInfo").size());

        // An empty app list makes the call itself fail.
        assertFalse(rebuild("", "meta_t_empty", false).getSuccess());
    }
}
