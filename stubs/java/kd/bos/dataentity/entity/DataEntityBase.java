// Stand-in for the Kingdee Cosmic platform: base of data entities, exposing the primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
