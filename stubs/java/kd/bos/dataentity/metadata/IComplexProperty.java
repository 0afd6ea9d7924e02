// Stand-in for the Kingdee Cosmic platform: a property holding a nested object.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
}
