// Stand-in for the Kingdee Cosmic platform: public system parameters, read from the seed.
package kd.bos.servicehelper.parameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

public class SystemParamServiceHelper {

    private static final Map<String, Object> PARAMS = new ConcurrentHashMap<>();

    /** The parameter as seeded (a JSON object is a Map), or null. */
    public static Object loadPublicParameterFromCache(String key) {
        return PARAMS.get(key);
    }

    /** Seed hook: reads "params" {name: value}. */
    public static void seed(JSONObject seed) {
        JSONObject params = seed.getJSONObject("params");
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    PARAMS.put(e.getKey(), e.getValue());
                }
            }
        }
    }
}
