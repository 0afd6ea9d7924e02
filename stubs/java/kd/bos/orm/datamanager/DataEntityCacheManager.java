// Stand-in for the Kingdee Cosmic platform: caches the pks found for a filter set, per entity type.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/** The store drops an entity's cached pks whenever it saves or deletes objects of that entity. */
public class DataEntityCacheManager {

    private final String entity;

    public DataEntityCacheManager(DynamicObjectType type) {
        this.entity = type.getName();
    }

    /** Null on a cache miss. */
    public Object[] getCachePks(QFilter[] filters) {
        return EntityStore.getCachePks(entity, key(filters));
    }

    public void putCachePks(QFilter[] filters, Object[] pks) {
        EntityStore.putCachePks(entity, key(filters), pks);
    }

    private static String key(QFilter[] filters) {
        StringBuilder key = new StringBuilder();
        if (filters != null) {
            for (QFilter filter : filters) {
                key.append(filter).append(';');
            }
        }
        return key.toString();
    }
}
