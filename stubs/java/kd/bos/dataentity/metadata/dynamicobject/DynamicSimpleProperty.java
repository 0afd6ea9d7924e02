// Stand-in for the Kingdee Cosmic platform: a plain property of a DynamicObject type (name and column alias).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty implements ISimpleProperty {

    private final String name;
    private final String alias;

    public DynamicSimpleProperty(String name, String alias) {
        this.name = name;
        this.alias = alias;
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
        return Object.class;
    }

    @Override
    public Object getValue(Object entity) {
        return ((DynamicObject) entity).get(name);
    }
}
