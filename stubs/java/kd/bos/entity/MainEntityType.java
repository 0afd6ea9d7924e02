// Stand-in for the Kingdee Cosmic platform: a main entity with its route key and entry entities.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType extends EntityType {

    private final String dbRouteKey;
    private final Map<String, EntityType> entries;

    public MainEntityType(String name, String alias, String dbRouteKey, ISimpleProperty primaryKey,
        DataEntityPropertyCollection properties, Map<String, EntityType> entries) {
        super(name, alias, primaryKey, properties);
        this.dbRouteKey = dbRouteKey;
        this.entries = entries;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    /** The header entity under its own name, then the entry entities. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        all.putAll(entries);
        return all;
    }
}
