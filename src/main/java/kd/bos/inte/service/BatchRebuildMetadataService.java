/*
 * Starts a metadata rebuild for a set of apps and reports the outcome through a cache entry keyed
 * by task id. doCustomService stores a running status, hands the rebuild to a thread-pool task and
 * returns success without waiting, so callers read the batchRebuildMeta cache region under the
 * taskId to learn the result. The background task calls the MetadataService rebuildByApps
 * operation and overwrites the entry with a per-app summary, or with a failure entry if it throws.
 */
package kd.bos.inte.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.cache.InteCacheMrg;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.web.DispatchServiceHelper;

public class BatchRebuildMetadataService implements IBillWebApiPlugin {
    private static final Log logger = LogFactory.getLog(BatchRebuildMetadataService.class);

    private static final String METADATA_SERVICE = "MetadataService";

    private static final String FAILED = "failed";

    private static final String SUCCESS = "success";

    private static final String SUCCESS_INFO = "successInfo";

    private static final String ERROR_INFO = "errorInfo";

    private static final String END_TIME = "endTime";

    private static final String BATCHREBUILDMETA = "batchRebuildMeta";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));
            // appIds and taskId are uncompressed from gzip when isEncrypt is true; a missing
            // parameter throws on toString and is returned as an exception result.
            String appIds = isEncrypt ? GzipUtils.uncompress(params.get("appIds").toString(), "utf-8")
                    : params.get("appIds").toString();
            String taskId = isEncrypt ? GzipUtils.uncompress(params.get("taskId").toString(), "utf-8")
                    : params.get("taskId").toString();
            // Only appIds is checked for emptiness; taskId is used as given for the cache key.
            if(StringUtils.isEmpty(appIds)){
                return ApiResult.fail(ResManager.loadKDString("appIds不能为空。", "BatchRebuildMetadataService_1", "bos-mservice-int", new Object[0]));
            }
            Map<String, Object> runningResult = new HashMap<>(4);
            runningResult.put(SUCCESS, Boolean.TRUE);
            runningResult.put(END_TIME, "Running");
            // The running entry, success true with endTime "Running", is stored before the task
            // starts so a read right after this call finds it; every write of this entry expires
            // after six hours.
            InteCacheMrg.putCache(BATCHREBUILDMETA, taskId, JSON.toJSONString(runningResult, true),6, TimeUnit.HOURS);
            ThreadPools.executeOnceIncludeRequestContext("BatchRebuildMetadata_appIds", () -> {
                Map<String, Object> appsMap = new HashMap<>(4);
                try {
                    String resString = "";
                    // App ids are joined by hyphens, e.g. "a1-a2" becomes ["a1", "a2"].
                    List<String> rebuidAppParams = Arrays.asList(appIds.split("-"));
                    Map<String, Object> resultApps = (Map<String, Object>) DispatchServiceHelper.invokeBOSService(METADATA_SERVICE, "rebuildByApps", new Object[]{Boolean.TRUE, rebuidAppParams});
                    List<Map<String, Object>> appInfoList = new ArrayList<>(4);
                    boolean success = true;
                    // Each entry maps an app id to its result; an app counts as failed only when
                    // its failed list is present and non-empty, and that list is copied to
                    // errorInfo.
                    for (Map.Entry<String, Object> entry : resultApps.entrySet()) {
                        Map<String, Object> map = new HashMap<>(4);
                        Map<String, Object> appResult = (Map<String, Object>) entry.getValue();
                        if (appResult.get(FAILED) != null && ((List<String>) appResult.get(FAILED)).size() > 0) {
                            success = false;
                            map.put(SUCCESS, Boolean.FALSE);
                            map.put(ERROR_INFO, appResult.get(FAILED));
                        } else {
                            map.put(SUCCESS, Boolean.TRUE);
                        }
                        map.put("appNumber", "");
                        map.put("appId", entry.getKey());
                        appInfoList.add(map);
                    }
                    // An empty result map also marks the whole task as failed, since no app
                    // reported a result.
                    if (resultApps.isEmpty()) {
                        success = false;
                    }
                    appsMap.put(SUCCESS, success);
                    appsMap.put(END_TIME, TimeServiceHelper.now());
                    appsMap.put("rebuildInfo", appInfoList);
                    logger.info("任务ID："+taskId+" 执行结果："+resString);
                    InteCacheMrg.putCache(BATCHREBUILDMETA, taskId, JSON.toJSONString(appsMap, true),6, TimeUnit.HOURS);
                } catch (Exception e) {
                    logger.error("任务ID："+taskId+" 执行异常："+e.getLocalizedMessage());
                    appsMap.put(SUCCESS, Boolean.FALSE);
                    appsMap.put("rebuildInfo", null);
                    appsMap.put(END_TIME, TimeServiceHelper.now());
                    InteCacheMrg.putCache(BATCHREBUILDMETA, taskId, JSON.toJSONString(appsMap, true),6, TimeUnit.HOURS);
                }
            });

            return ApiResult.success(ResManager.loadKDString("应用成功", "BatchRebuildMetadataService_0", "bos-mservice-int", new Object[0]));
        } catch (Exception exp) {
            return ApiResult.ex(exp);
        }
    }
}
