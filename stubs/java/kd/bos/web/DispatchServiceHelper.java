// Stand-in for the Kingdee Cosmic platform: calls a BOS service; here MetadataService.rebuildByApps.
package kd.bos.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class DispatchServiceHelper {

    public static Object invokeBOSService(String serviceName, String methodName, Object... params) {
        if ("MetadataService".equals(serviceName) && "rebuildByApps".equals(methodName)) {
            return rebuildByApps((List<?>) params[1]);
        }
        // This stub serves only MetadataService.rebuildByApps and throws IllegalArgumentException
        // for any other service or method, whereas the platform helper dispatches the call to the
        // named BOS service.
        throw new IllegalArgumentException("No BOS service method " + serviceName + "." + methodName);
    }

    /**
     * Re-reads the form and entity metadata of each app: app id to {"rebuilt": [numbers], "failed": [messages]};
     * an unknown app fails as a whole.
     */
    private static Map<String, Object> rebuildByApps(List<?> appIds) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Object appIdValue : appIds) {
            String appId = String.valueOf(appIdValue);
            List<String> rebuilt = new ArrayList<>();
            List<String> failed = new ArrayList<>();
            if (MetadataDao.readAppMeta(appId) == null) {
                failed.add("App not found: " + appId);
            } else {
                for (MetaCategory category : MetaCategory.values()) {
                    for (String id : MetadataDao.getIdsByApp(appId, category)) {
                        try {
                            AbstractMetadata meta = MetadataDao.readMeta(id, category);
                            rebuilt.add(meta.getKey());
                        } catch (RuntimeException e) {
                            failed.add(id + ": " + e.getMessage());
                        }
                    }
                }
            }
            Map<String, Object> appResult = new HashMap<>();
            appResult.put("rebuilt", rebuilt);
            appResult.put("failed", failed);
            result.put(appId, appResult);
        }
        return result;
    }
}
