// Stand-in for the Kingdee Cosmic platform: the entity store behind the ORM service helpers.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Objects by entity name (case-insensitive) and pk string form, in memory, or in the tables of an entity whose type
 * names its table (see EntityTables); every object handed out is a copy.
 */
public final class EntityStore {

    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object[]>> PK_CACHE = new HashMap<>();

    private EntityStore() {
    }

    /** Stores copies; an object without id gets one from DB.genGlobalLongId(). */
    public static synchronized void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            String entity = obj.getDataEntityType() == null ? null : obj.getDataEntityType().getName();
            if (entity == null) {
                throw new IllegalArgumentException("Cannot save an object that has no entity name");
            }
            Object pk = obj.getPkValue();
            if (pk == null || "".equals(pk.toString()) || "0".equals(pk.toString())) {
                obj.set("id", DB.genGlobalLongId());
            }
            MainEntityType table = EntityTables.tableType(entity);
            if (table != null) {
                EntityTables.save(table, obj);
            } else {
                rows(entity).put(pkKey(obj.getPkValue()), obj.copy());
            }
            PK_CACHE.remove(entityKey(entity));
        }
    }

    public static synchronized void delete(String entity, Object[] pks) {
        MainEntityType table = EntityTables.tableType(entity);
        if (table != null) {
            EntityTables.delete(table, pks);
        } else {
            Map<String, DynamicObject> rows = rows(entity);
            for (Object pk : pks) {
                rows.remove(pkKey(pk));
            }
        }
        PK_CACHE.remove(entityKey(entity));
    }

    /** Copies of the objects meeting all filters (null filters are skipped), ordered, at most top (top < 0: all). */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : rows(entity).values()) {
            if (matches(obj, filters)) {
                found.add(obj);
            }
        }
        sort(found, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : found) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            result.add(obj.copy());
        }
        return result;
    }

    /** Copies of the objects with these pks, keyed by the pk as given; missing ones are absent. */
    public static synchronized Map<Object, DynamicObject> loadByPks(String entity, Object[] pks) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        Map<String, DynamicObject> rows = rows(entity);
        for (Object pk : pks) {
            DynamicObject obj = pk == null ? null : rows.get(pkKey(pk));
            if (obj != null) {
                result.put(pk, obj.copy());
            }
        }
        return result;
    }

    public static synchronized DynamicObject loadByPk(String entity, Object pk) {
        DynamicObject obj = pk == null ? null : rows(entity).get(pkKey(pk));
        return obj == null ? null : obj.copy();
    }

    public static synchronized boolean exists(String entity, Object pk) {
        return pk != null && rows(entity).containsKey(pkKey(pk));
    }

    /**
     * The object a bare pk held by property prop refers to: searched in every entity in memory, preferring an entity
     * named prop or ending with "_" + prop, then in the declared table of such an entity. Null when none holds that pk.
     */
    public static synchronized DynamicObject findReference(String prop, Object pk) {
        String name = prop.toLowerCase(Locale.ROOT);
        String key = pkKey(pk);
        DynamicObject found = null;
        Map<String, Map<String, DynamicObject>> entities = new LinkedHashMap<>(ENTITIES);
        for (String entity : EntityMetadataCache.getTableEntities()) {
            if (entity.equals(name) || entity.endsWith("_" + name)) {
                entities.put(entity, rows(entity));
            }
        }
        for (Map.Entry<String, Map<String, DynamicObject>> e : entities.entrySet()) {
            DynamicObject obj = e.getValue().get(key);
            if (obj == null) {
                continue;
            }
            if (e.getKey().equals(name) || e.getKey().endsWith("_" + name)) {
                return obj.copy();
            }
            if (found == null) {
                found = obj;
            }
        }
        return found == null ? null : found.copy();
    }

    public static synchronized Object[] getCachePks(String entity, String filterKey) {
        Map<String, Object[]> cache = PK_CACHE.get(entityKey(entity));
        return cache == null ? null : cache.get(filterKey);
    }

    public static synchronized void putCachePks(String entity, String filterKey, Object[] pks) {
        PK_CACHE.computeIfAbsent(entityKey(entity), k -> new HashMap<>()).put(filterKey, pks);
    }

    private static boolean matches(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** orderBy: "prop [asc|desc], ...". */
    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String prop = words[0];
            Comparator<DynamicObject> c = (x, y) -> Values.compare(x.get(prop), y.get(prop));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
    }

    /** The entity's objects by pk key: read from its tables (a new map) when its type names one. */
    private static Map<String, DynamicObject> rows(String entity) {
        MainEntityType table = EntityTables.tableType(entity);
        if (table != null) {
            Map<String, DynamicObject> rows = new LinkedHashMap<>();
            for (DynamicObject obj : EntityTables.load(table)) {
                rows.put(pkKey(obj.getPkValue()), obj);
            }
            return rows;
        }
        return ENTITIES.computeIfAbsent(entityKey(entity), k -> new LinkedHashMap<>());
    }

    private static String entityKey(String entity) {
        return entity.toLowerCase(Locale.ROOT);
    }

    private static String pkKey(Object pk) {
        return String.valueOf(Values.norm(pk));
    }
}
