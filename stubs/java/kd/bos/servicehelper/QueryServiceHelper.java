// Stand-in for the Kingdee Cosmic platform: existence checks and single-row queries on the entity store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entity, Object pk) {
        return EntityStore.exists(entity, pk);
    }

    /** The first matching object (whole), or null. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> found = EntityStore.query(entity, filters, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
