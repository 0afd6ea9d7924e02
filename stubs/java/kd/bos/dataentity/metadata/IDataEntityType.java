// Stand-in for the Kingdee Cosmic platform: a data type, its name, properties and primary key.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();

    ISimpleProperty getPrimaryKey();
}
