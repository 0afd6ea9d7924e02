// Stand-in for the Kingdee Cosmic platform: describes one property of a data type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    String getAlias();

    Class<?> getPropertyType();

    Object getValue(Object entity);
}
