// Stand-in for the Kingdee Cosmic platform: a metadata model type; describes metadata classes by reflection.
package kd.bos.metadata.domainmodel;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DomainModelType {
    private static final Map<Class<?>, IDataEntityType> TYPES = new ConcurrentHashMap<>();

    /** Every model type describes its classes the same way, by reflection. */
    public static DomainModelType getDomainModelType(String modelType, boolean flag) {
        return new DomainModelType();
    }

    /**
     * The type of a metadata class: one property per getter that has a setter. A List is a collection property,
     * a kd.bos.metadata class a complex one, the rest (locale texts too) simple; the key is "id".
     */
    IDataEntityType getDataEntityType(Class<?> cls) {
        IDataEntityType type = TYPES.get(cls);
        if (type == null) {
            type = describe(cls);
            TYPES.put(cls, type);
        }
        return type;
    }

    private static IDataEntityType describe(Class<?> cls) {
        PropertyDescriptor[] descriptors;
        try {
            descriptors = Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            throw new IllegalStateException("cannot describe " + cls.getName(), e);
        }
        MetaType type = new MetaType(cls.getSimpleName());
        for (PropertyDescriptor descriptor : descriptors) {
            Method getter = descriptor.getReadMethod();
            if (getter == null || descriptor.getWriteMethod() == null) {
                continue;
            }
            Class<?> propType = descriptor.getPropertyType();
            MetaProperty prop;
            if (List.class.isAssignableFrom(propType)) {
                prop = new CollectionProperty(descriptor.getName(), propType, getter);
            } else if (propType.getName().startsWith("kd.bos.metadata.") && !propType.isEnum()) {
                prop = new ComplexProperty(descriptor.getName(), propType, getter);
            } else {
                SimpleProperty simple = new SimpleProperty(descriptor.getName(), propType, getter);
                if ("id".equals(descriptor.getName())) {
                    type.primaryKey = simple;
                }
                prop = simple;
            }
            type.properties.add(prop);
        }
        return type;
    }

    private static class MetaType implements IDataEntityType {
        private final String name;
        private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        private ISimpleProperty primaryKey;

        MetaType(String name) {
            this.name = name;
        }

        @Override
        public DataEntityPropertyCollection getProperties() {
            return properties;
        }

        @Override
        public ISimpleProperty getPrimaryKey() {
            return primaryKey;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private abstract static class MetaProperty implements IDataEntityProperty {
        private final String name;
        private final Class<?> propertyType;
        private final Method getter;

        MetaProperty(String name, Class<?> propertyType, Method getter) {
            this.name = name;
            this.propertyType = propertyType;
            this.getter = getter;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getValue(Object entity) {
            try {
                return getter.invoke(entity);
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new IllegalStateException("cannot read " + name + " of " + entity, e);
            }
        }

        @Override
        public Class<?> getPropertyType() {
            return propertyType;
        }

        /** Metadata properties have no column. */
        @Override
        public String getAlias() {
            return null;
        }
    }

    private static class SimpleProperty extends MetaProperty implements ISimpleProperty {
        SimpleProperty(String name, Class<?> propertyType, Method getter) {
            super(name, propertyType, getter);
        }
    }

    private static class ComplexProperty extends MetaProperty implements IComplexProperty {
        ComplexProperty(String name, Class<?> propertyType, Method getter) {
            super(name, propertyType, getter);
        }
    }

    private static class CollectionProperty extends MetaProperty implements ICollectionProperty {
        CollectionProperty(String name, Class<?> propertyType, Method getter) {
            super(name, propertyType, getter);
        }
    }
}
