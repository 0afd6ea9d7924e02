// Stand-in for the Kingdee Cosmic platform: entity types by name, declared by the seed or made on demand.
package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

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

    /** Declares (or replaces) a type; used by the seed. */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName().toLowerCase(Locale.ROOT), type);
    }
}
