// Stand-in for the Kingdee Cosmic platform: DynamicObject <-> JSON (used by DcJsonSerializer and the seed).
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * A nested JSON object is a DynamicObject (its entity named by "$entity", else untyped), an array of objects
 * an entry collection, {"$locale": {lang: text}} a LocaleString; integral numbers are read as Long.
 */
public final class DynamicObjectJson {

    private static final String ENTITY = "$entity";
    private static final String LOCALE = "$locale";

    private DynamicObjectJson() {
    }

    public static JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            json.put(e.getKey(), toJsonValue(e.getValue()));
        }
        return json;
    }

    private static Object toJsonValue(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) v;
            JSONObject json = new JSONObject(true);
            if (obj.getDataEntityType() != null && obj.getDataEntityType().getName() != null) {
                json.put(ENTITY, obj.getDataEntityType().getName());
            }
            json.putAll(toJson(obj));
            return json;
        }
        if (v instanceof DynamicObjectCollection) {
            JSONArray rows = new JSONArray();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                rows.add(toJsonValue(row));
            }
            return rows;
        }
        if (v instanceof ILocaleString) {
            JSONObject json = new JSONObject();
            json.put(LOCALE, new JSONObject(new LinkedHashMap<String, Object>((ILocaleString) v)));
            return json;
        }
        return v;
    }

    public static DynamicObject fromJson(JSONObject json, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (!ENTITY.equals(e.getKey())) {
                obj.set(e.getKey(), fromJsonValue(e.getValue()));
            }
        }
        return obj;
    }

    private static Object fromJsonValue(Object v) {
        if (v instanceof JSONObject) {
            JSONObject json = (JSONObject) v;
            if (json.size() == 1 && json.get(LOCALE) instanceof JSONObject) {
                LocaleString text = new LocaleString();
                for (Map.Entry<String, Object> e : json.getJSONObject(LOCALE).entrySet()) {
                    text.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
                }
                return text;
            }
            String entity = json.getString(ENTITY);
            return fromJson(json, entity == null ? new DynamicObjectType(null) : EntityMetadataCache.getDataEntityType(entity));
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            boolean objects = true;
            List<Object> items = new ArrayList<>();
            for (Object item : array) {
                Object value = fromJsonValue(item);
                objects &= value instanceof DynamicObject;
                items.add(value);
            }
            if (!objects) {
                return items;
            }
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object item : items) {
                rows.add((DynamicObject) item);
            }
            return rows;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        return v;
    }
}
