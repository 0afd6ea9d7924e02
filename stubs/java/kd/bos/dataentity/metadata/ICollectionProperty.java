// Stand-in for the Kingdee Cosmic platform: a property holding a list of nested objects.
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
}
