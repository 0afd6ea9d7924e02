// Stand-in for the Kingdee Cosmic platform: binder that describes any metadata object as a data entity type.
package kd.bos.metadata.domainmodel;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;

public class DomainModelBinder extends DcBinder {
    private final DomainModelType domainModelType;

    public DomainModelBinder(DomainModelType domainModelType) {
        this.domainModelType = domainModelType;
    }

    @Override
    public IDataEntityType getDataEntityType(Object entity) {
        return entity == null ? null : domainModelType.getDataEntityType(entity.getClass());
    }
}
