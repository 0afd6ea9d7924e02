// Stand-in for the Kingdee Cosmic platform: the process-local form cache.
package kd.bos.form.plugin.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCacheUtils {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object get(String key) {
        return CACHE.get(key);
    }

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
