// Stand-in for the Kingdee Cosmic platform: an in-process key/value cache whose entries expire after the timeout.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMemoryCache {

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    private final long timeoutMillis;

    LocalMemoryCache(CacheConfigInfo info) {
        this.timeoutMillis = info == null ? 0L : info.timeout * 1000L;
    }

    public Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] > 0 && (Long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key, entry);
            return null;
        }
        return entry[0];
    }

    public void put(String key, Object value) {
        long expires = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : 0L;
        entries.put(key, new Object[]{value, expires});
    }

    public void remove(String... keys) {
        for (String key : keys) {
            entries.remove(key);
        }
    }
}
