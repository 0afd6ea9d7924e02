// Stand-in for the Kingdee Cosmic platform: ORM queries over the in-memory entity store.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

/**
 * Answers queries from the in-memory entity store and ignores algoKey and the distinct option,
 * whereas the platform's ORM queries the database; close here releases nothing.
 */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** Rows of the selected fields (a reference as its pk) of the objects meeting the filters; top < 0: all. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
        String orderBy, int top, WithEntityEntryDistinctable distinct) {
        String[] fields = selectFields.split(",");
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : EntityStore.query(entityName, filters, orderBy, top)) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                Object v = obj.get(fields[i].trim());
                values[i] = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            rows.add(index -> values[index]);
        }
        return new ListDataSet(rows);
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    private static final class ListDataSet implements DataSet {

        private final List<Row> rows;

        ListDataSet(List<Row> rows) {
            this.rows = rows;
        }

        @Override
        public Iterator<Row> iterator() {
            return rows.iterator();
        }

        @Override
        public void close() {
        }
    }
}
