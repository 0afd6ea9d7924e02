// Stand-in for the Kingdee Cosmic platform: saves entity objects into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class SaveServiceHelper {

    /** Inserts or replaces; an object without id gets one. */
    public static void save(DynamicObject[] objs) {
        EntityStore.save(objs);
    }

    public static void update(DynamicObject[] objs) {
        EntityStore.save(objs);
    }
}
