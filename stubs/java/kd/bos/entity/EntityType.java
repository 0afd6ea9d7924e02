// Stand-in for the Kingdee Cosmic platform: an entity (header or entry) with its table alias.
package kd.bos.entity;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    private final String alias;

    public EntityType(String name, String alias, ISimpleProperty primaryKey, DataEntityPropertyCollection properties) {
        super(name, primaryKey, properties);
        this.alias = alias;
    }

    /** The table name; null when none is declared. */
    public String getAlias() {
        return alias;
    }
}
