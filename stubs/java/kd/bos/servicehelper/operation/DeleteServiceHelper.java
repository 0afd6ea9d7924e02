// Stand-in for the Kingdee Cosmic platform: deletes entity objects from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;

public class DeleteServiceHelper {

    public static void delete(DynamicObjectType type, Object[] pks) {
        EntityStore.delete(type.getName(), pks);
    }
}
