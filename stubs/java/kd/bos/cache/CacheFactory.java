// Stand-in for the Kingdee Cosmic platform: hands out one shared in-process cache per region (and type).
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, LocalMemoryCache> localCaches = new ConcurrentHashMap<>();

    private final Map<String, DistributeSessionlessCache> distributeCaches = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
        return localCaches.computeIfAbsent(region + "\u0000" + type, k -> new LocalMemoryCache(info));
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return distributeCaches.computeIfAbsent(String.valueOf(region), k -> new DistributeSessionlessCache());
    }
}
