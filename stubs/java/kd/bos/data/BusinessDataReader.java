// Stand-in for the Kingdee Cosmic platform: loads entity objects by pk (whole objects) from the entity store.
package kd.bos.data;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;

public class BusinessDataReader {

    /** The objects with these pks, keyed by the pk as given; missing pks are absent. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type, boolean flag) {
        return EntityStore.loadByPks(type.getName(), pks);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return EntityStore.loadByPks(type.getName(), pks);
    }
}
