// Stand-in for the Kingdee Cosmic platform: one entity row, a case-insensitive property bag with its type.
package kd.bos.dataentity.entity;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.Values;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The properties held, by name (read-only view). */
    public Map<String, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    public void set(String prop, Object value) {
        values.put(prop, value);
    }

    /** A property; "a.b" follows reference a, "a_id" is the pk of reference a. */
    public Object get(String prop) {
        if (values.containsKey(prop)) {
            return values.get(prop);
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(prop.substring(0, dot));
            return ref == null ? null : ref.get(prop.substring(dot + 1));
        }
        if (prop.length() > 3 && prop.toLowerCase().endsWith("_id")) {
            Object ref = values.get(prop.substring(0, prop.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String prop) {
        if (values.containsKey(prop)) {
            return true;
        }
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (prop.equalsIgnoreCase(p.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getString(String prop) {
        Object v = get(prop);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v.toString();
    }

    public long getLong(String prop) {
        Object v = Values.norm(get(prop));
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    public int getInt(String prop) {
        Object v = Values.norm(get(prop));
        if (v == null || "".equals(v)) {
            return 0;
        }
        return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
    }

    /** True for true, "1", '1' and "true". */
    public boolean getBoolean(String prop) {
        Object v = get(prop);
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String prop) {
        return Values.toDate(get(prop));
    }

    public LocaleString getLocaleString(String prop) {
        Object v = get(prop);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        LocaleString text = new LocaleString();
        if (v instanceof ILocaleString) {
            text.putAll((ILocaleString) v);
        } else {
            text.put(LocaleString.CURRENT_LANG, v.toString());
        }
        return text;
    }

    /** A referenced object; a bare pk answers the stored object of that id, or a new one holding only the id. */
    public DynamicObject getDynamicObject(String prop) {
        Object v = get(prop);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        DynamicObject ref = EntityStore.findReference(prop, v);
        if (ref == null) {
            ref = new DynamicObject(new DynamicObjectType(null));
            ref.set("id", v);
        }
        return ref;
    }

    /** An entry collection; one never set reads as a new empty collection kept in this object. */
    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        Object v = get(prop);
        if (v == null) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            values.put(prop, rows);
            return rows;
        }
        return (DynamicObjectCollection) v;
    }

    /** A copy whose nested objects, entry rows and texts are copies too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            copy.values.put(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                rows.add(row == null ? null : row.copy());
            }
            return rows;
        }
        if (v instanceof LocaleString) {
            LocaleString text = new LocaleString();
            text.putAll((LocaleString) v);
            return text;
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }
}
