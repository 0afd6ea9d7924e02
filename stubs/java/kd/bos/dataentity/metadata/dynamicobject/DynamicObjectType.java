// Stand-in for the Kingdee Cosmic platform: the type of a DynamicObject (entity name, properties, pk "id").
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final ISimpleProperty primaryKey;
    private final DataEntityPropertyCollection properties;

    /** An entity type without declared properties; a null name makes an untyped object's type. */
    public DynamicObjectType(String name) {
        this(name, new DynamicSimpleProperty("id", null), new DataEntityPropertyCollection());
    }

    public DynamicObjectType(String name, ISimpleProperty primaryKey, DataEntityPropertyCollection properties) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.properties = properties;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }
}
