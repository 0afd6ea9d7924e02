// Stand-in for the Kingdee Cosmic platform: the "distributed" cache, an in-process map type -> key -> text.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

    private final Map<String, Map<String, Object[]>> types = new ConcurrentHashMap<>();

    DistributeSessionlessCache() {
    }

    public void removeType(String type) {
        types.remove(type);
    }

    public void remove(String type, String... keys) {
        Map<String, Object[]> entries = types.get(type);
        if (entries != null) {
            for (String key : keys) {
                entries.remove(key);
            }
        }
    }

    public Map<String, String> getAll(String type) {
        Map<String, String> values = new HashMap<>();
        Map<String, Object[]> entries = types.get(type);
        if (entries != null) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object[]> e : entries.entrySet()) {
                if (alive(e.getValue(), now)) {
                    values.put(e.getKey(), (String) e.getValue()[0]);
                }
            }
        }
        return values;
    }

    public Object get(String type, String key) {
        Map<String, Object[]> entries = types.get(type);
        Object[] entry = entries == null ? null : entries.get(key);
        return entry != null && alive(entry, System.currentTimeMillis()) ? entry[0] : null;
    }

    public void put(String type, String key, String value) {
        entries(type).put(key, new Object[]{value, 0L});
    }

    public void put(String type, String key, String value, int timeout, TimeUnit unit) {
        entries(type).put(key, new Object[]{value, System.currentTimeMillis() + unit.toMillis(timeout)});
    }

    public void put(String type, Map<String, String> values) {
        Map<String, Object[]> entries = entries(type);
        for (Map.Entry<String, String> e : values.entrySet()) {
            entries.put(e.getKey(), new Object[]{e.getValue(), 0L});
        }
    }

    private Map<String, Object[]> entries(String type) {
        return types.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
    }

    private static boolean alive(Object[] entry, long now) {
        long expires = (Long) entry[1];
        return expires == 0L || expires >= now;
    }
}
