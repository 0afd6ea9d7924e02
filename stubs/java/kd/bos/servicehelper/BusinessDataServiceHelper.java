// Stand-in for the Kingdee Cosmic platform: loads, creates and saves entity objects in the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DynamicObjectJson;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/** selectProps are not applied: whole objects are returned. The *FromCache forms read the store too. */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters) {
        return load(entity, selectProps, filters, null);
    }

    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters, String orderBy) {
        return EntityStore.query(entity, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return EntityStore.loadByPks(type.getName(), pks).values().toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String selectProps, QFilter[] filters) {
        List<DynamicObject> found = EntityStore.query(entity, filters, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, "", filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return EntityStore.loadByPk(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, "", filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return EntityStore.loadByPk(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return EntityStore.loadByPk(type.getName(), pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProps) {
        return EntityStore.loadByPk(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProps, QFilter[] filters) {
        return loadSingle(entity, selectProps, filters);
    }

    /** The matching objects keyed by pk. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProps, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : EntityStore.query(entity, filters, null, -1)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /** Saves the objects (each under its own type); an object without id gets one. */
    public static void save(DynamicObjectType type, DynamicObject[] objs) {
        EntityStore.save(objs);
    }

    /**
     * Seed hook: "types" (see EntityMetadataCache.register) declares entity types; then "entities"
     * {entity: [{property: value}]} are saved (a nested object is a DynamicObject, typed by "$entity"; an array of
     * objects an entry collection).
     */
    public static void seed(JSONObject seed) {
        if (seed.getJSONObject("types") != null) {
            EntityMetadataCache.register(seed.getJSONObject("types"));
        }
        JSONObject entities = seed.getJSONObject("entities");
        if (entities != null) {
            for (String entity : entities.keySet()) {
                JSONArray rows = entities.getJSONArray(entity);
                List<DynamicObject> objs = new ArrayList<>();
                for (int i = 0; i < rows.size(); i++) {
                    objs.add(DynamicObjectJson.fromJson(rows.getJSONObject(i), EntityMetadataCache.getDataEntityType(entity)));
                }
                EntityStore.save(objs.toArray(new DynamicObject[0]));
            }
        }
    }
}
