// Stand-in for the Kingdee Cosmic platform: keeps the objects of an entity whose type names its table in that table.
package kd.bos.orm;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MuliLangTextProp;

/**
 * The header's row goes to the type's table (alias) under its primary-key column, each property to the column its
 * alias names; an entry's rows go to the entry's table, joined by the header's primary-key column; a multi-language
 * property's texts go to {@code <table>_l}, one row per language (fpkid, the owner's key column, flocaleid). A boolean
 * is written "1"/"0" and read back as a Boolean.
 */
final class EntityTables {

    private EntityTables() {
    }

    /** The entity's type when it names its table, else null. */
    static MainEntityType tableType(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        return type.getAlias() == null ? null : type;
    }

    /** Writes the header row (merged by pk: columns it does not hold keep their values), its texts and its entries. */
    static void save(MainEntityType type, DynamicObject obj) {
        Object pk = Values.norm(obj.getPkValue());
        String key = type.getPrimaryKey().getAlias();
        write(type, key, pk, obj, new LinkedHashMap<>());
        for (EntityType entry : type.getAllEntities().values()) {
            if (entry == type) {
                continue;
            }
            String entryKey = entry.getPrimaryKey().getAlias();
            DB.execute(DBRoute.basedata, "DELETE FROM " + entry.getAlias() + " WHERE " + key + " = ?", new Object[] {pk});
            for (DynamicObject row : obj.getDynamicObjectCollection(entry.getName())) {
                if (row.getPkValue() == null || "0".equals(String.valueOf(row.getPkValue()))) {
                    row.set("id", DB.genGlobalLongId());
                }
                Map<String, Object> columns = new LinkedHashMap<>();
                columns.put(key, pk);
                write(entry, entryKey, Values.norm(row.getPkValue()), row, columns);
            }
        }
    }

    static void delete(MainEntityType type, Object[] pks) {
        String key = type.getPrimaryKey().getAlias();
        for (Object pk : pks) {
            for (EntityType entity : type.getAllEntities().values()) {
                DB.execute(DBRoute.basedata, "DELETE FROM " + entity.getAlias() + " WHERE " + key + " = ?",
                    new Object[] {Values.norm(pk)});
            }
        }
    }

    /** Every object of the type, read from its tables (new objects each time). */
    static List<DynamicObject> load(MainEntityType type) {
        String key = type.getPrimaryKey().getAlias();
        List<DynamicObject> objs = new ArrayList<>();
        for (List<DynamicObject> one : read(type, key).values()) {
            objs.addAll(one);
        }
        for (EntityType entry : type.getAllEntities().values()) {
            if (entry == type) {
                continue;
            }
            Map<Object, List<DynamicObject>> rows = read(entry, key);
            for (DynamicObject obj : objs) {
                List<DynamicObject> own = rows.get(Values.norm(obj.getPkValue()));
                if (own != null) {
                    obj.getDynamicObjectCollection(entry.getName()).addAll(own);
                }
            }
        }
        return objs;
    }

    /** Merges the object's row (the given columns, its pk and the properties it holds) and replaces its texts. */
    private static void write(EntityType type, String key, Object pk, DynamicObject obj, Map<String, Object> columns) {
        columns.put(key, pk);
        Map<String, Map<String, Object>> texts = new TreeMap<>();
        for (IDataEntityProperty prop : type.getProperties()) {
            if (!obj.getValues().containsKey(prop.getName())) {
                continue;
            }
            if (prop instanceof MuliLangTextProp) {
                LocaleString text = obj.getLocaleString(prop.getName());
                if (text != null) {
                    text.forEach((lang, value) -> texts.computeIfAbsent(lang, k -> new LinkedHashMap<>()).put(prop.getAlias(), value));
                }
            } else {
                columns.put(prop.getAlias(), Values.norm(obj.get(prop.getName())));
            }
        }
        merge(type.getAlias(), key, columns);
        if (!texts.isEmpty()) {
            DB.execute(DBRoute.basedata, "DELETE FROM " + type.getAlias() + "_l WHERE " + key + " = ?", new Object[] {pk});
            for (Map.Entry<String, Map<String, Object>> text : texts.entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("fpkid", String.valueOf(DB.genGlobalLongId()));
                row.put(key, pk);
                row.put("flocaleid", text.getKey());
                row.putAll(text.getValue());
                merge(type.getAlias() + "_l", "fpkid", row);
            }
        }
    }

    private static void merge(String table, String key, Map<String, Object> columns) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        DB.execute(DBRoute.basedata, "MERGE INTO " + table + " (" + String.join(", ", columns.keySet()) + ") KEY (" + key
            + ") VALUES (" + marks + ")", columns.values().toArray());
    }

    /** The type's rows as objects (texts from {@code <table>_l} when it declares any), grouped by column group. */
    private static Map<Object, List<DynamicObject>> read(EntityType type, String group) {
        String key = type.getPrimaryKey().getAlias();
        Map<Object, Map<String, LocaleString>> texts = new LinkedHashMap<>();
        boolean multiLang = false;
        for (IDataEntityProperty prop : type.getProperties()) {
            multiLang |= prop instanceof MuliLangTextProp;
        }
        if (multiLang) {
            for (Map<String, Object> row : rows(type.getAlias() + "_l")) {
                Map<String, LocaleString> own = texts.computeIfAbsent(row.get(key), k -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
                for (IDataEntityProperty prop : type.getProperties()) {
                    if (prop instanceof MuliLangTextProp) {
                        own.computeIfAbsent(prop.getName(), k -> new LocaleString())
                            .put(String.valueOf(row.get("flocaleid")), (String) row.get(prop.getAlias()));
                    }
                }
            }
        }
        Map<Object, List<DynamicObject>> objs = new LinkedHashMap<>();
        for (Map<String, Object> row : rows(type.getAlias())) {
            DynamicObject obj = new DynamicObject(type);
            obj.set("id", row.get(key));
            Map<String, LocaleString> own = texts.get(row.get(key));
            for (IDataEntityProperty prop : type.getProperties()) {
                Object value = row.get(prop.getAlias());
                if (prop instanceof MuliLangTextProp) {
                    value = own == null ? null : own.get(prop.getName());
                } else if (prop.getPropertyType() == Boolean.class && value != null) {
                    value = "1".equals(value.toString());
                }
                obj.set(prop.getName(), value);
            }
            objs.computeIfAbsent(row.get(group), k -> new ArrayList<>()).add(obj);
        }
        return objs;
    }

    /** The table's rows, each by column name (case-insensitive). */
    private static List<Map<String, Object>> rows(String table) {
        return DB.query(DBRoute.basedata, "SELECT * FROM " + table, null, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }
}
