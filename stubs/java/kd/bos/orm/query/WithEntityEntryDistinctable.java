// Stand-in for the Kingdee Cosmic platform: the "distinct over entry rows" query option (no effect here).
package kd.bos.orm.query;

public class WithEntityEntryDistinctable {

    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
