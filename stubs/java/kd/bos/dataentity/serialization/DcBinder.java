// Stand-in for the Kingdee Cosmic platform: tells the data type of an object for serialisation.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

public abstract class DcBinder {

    /** Null for null; a DynamicObject's own type; any other object described by the domain model (reflection). */
    public IDataEntityType getDataEntityType(Object entity) {
        if (entity == null) {
            return null;
        }
        if (entity instanceof DynamicObject) {
            return ((DynamicObject) entity).getDataEntityType();
        }
        return new DomainModelBinder(DomainModelType.getDomainModelType(null, false)).getDataEntityType(entity);
    }
}
