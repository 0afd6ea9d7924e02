// Stand-in for the Kingdee Cosmic platform: the process-local form cache.
package kd.bos.form.plugin.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCacheUtils {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
