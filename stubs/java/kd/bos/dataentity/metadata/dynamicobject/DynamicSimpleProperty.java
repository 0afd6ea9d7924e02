// Stand-in for the Kingdee Cosmic platform: a plain property of a DynamicObject type (name, column alias and value type).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty implements ISimpleProperty {

    private final String name;
    private final String alias;
    private final Class<?> propertyType;

    public DynamicSimpleProperty(String name, String alias) {
        this(name, alias, Object.class);
    }

    public DynamicSimpleProperty(String name, String alias, Class<?> propertyType) {
        this.name = name;
        this.alias = alias;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    @Override
    public Object getValue(Object entity) {
        return ((DynamicObject) entity).get(name);
    }
}
