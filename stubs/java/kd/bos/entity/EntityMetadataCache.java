// Stand-in for the Kingdee Cosmic platform: entity types by name, declared beside the schemas or by the seed, or made on demand.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.MuliLangTextProp;

public class EntityMetadataCache {

    /** The types declared beside the schema scripts (the platform's first, then the product's). */
    private static final String[] DECLARATIONS = {"sql/platform-types.json", "sql/inte-types.json"};

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    static {
        for (String resource : DECLARATIONS) {
            try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(resource)) {
                if (in != null) {
                    register(JSON.parseObject(in, JSONObject.class));
                }
            } catch (IOException e) {
                throw new IllegalStateException(resource + ": " + e.getMessage(), e);
            }
        }
    }

    /** The declared type, or a new type without table, route or declared properties (kept for next time). */
    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber.toLowerCase(Locale.ROOT),
            k -> new MainEntityType(entityNumber, null, null, new DynamicSimpleProperty("id", null),
                new DataEntityPropertyCollection(), new LinkedHashMap<String, EntityType>()));
    }

    /** The entity's type holding only the listed properties (the pk stays "id"). */
    public static DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> props) {
        MainEntityType type = getDataEntityType(entityNumber);
        DataEntityPropertyCollection selected = new DataEntityPropertyCollection();
        for (String name : props) {
            IDataEntityProperty prop = new DynamicSimpleProperty(name, null);
            for (IDataEntityProperty declared : type.getProperties()) {
                if (declared.getName().equalsIgnoreCase(name)) {
                    prop = declared;
                }
            }
            selected.add(prop);
        }
        return new DynamicObjectType(type.getName(), type.getPrimaryKey(), selected);
    }

    /** The names (lower case) of the entities whose type names its table. */
    public static List<String> getTableEntities() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, MainEntityType> e : TYPES.entrySet()) {
            if (e.getValue().getAlias() != null) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    /**
     * Declares (or replaces) types: {entity: {alias, dbRouteKey, primaryKey, properties: [{name, alias, multiLang,
     * type ("boolean" or none)}], entries: {name: {same}}}}.
     */
    public static void register(JSONObject types) {
        for (String name : types.keySet()) {
            if (!(types.get(name) instanceof JSONObject)) {
                continue; // a note, such as "about"
            }
            JSONObject type = types.getJSONObject(name);
            Map<String, EntityType> entries = new LinkedHashMap<>();
            JSONObject entryTypes = type.getJSONObject("entries");
            if (entryTypes != null) {
                for (String entry : entryTypes.keySet()) {
                    JSONObject entryType = entryTypes.getJSONObject(entry);
                    entries.put(entry, new EntityType(entry, entryType.getString("alias"), primaryKey(entryType),
                        properties(entryType)));
                }
            }
            TYPES.put(name.toLowerCase(Locale.ROOT), new MainEntityType(name, type.getString("alias"),
                type.getString("dbRouteKey"), primaryKey(type), properties(type), entries));
        }
    }

    private static ISimpleProperty primaryKey(JSONObject type) {
        return new DynamicSimpleProperty("id", type.getString("primaryKey"));
    }

    private static DataEntityPropertyCollection properties(JSONObject type) {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        JSONArray list = type.getJSONArray("properties");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject p = list.getJSONObject(i);
                properties.add(p.getBooleanValue("multiLang") ? new MuliLangTextProp(p.getString("name"), p.getString("alias"))
                    : new DynamicSimpleProperty(p.getString("name"), p.getString("alias"),
                        "boolean".equals(p.getString("type")) ? Boolean.class : Object.class));
            }
        }
        return properties;
    }
}
