package kd.bos.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** What the tests read back from the database. */
public final class TestRows {

    private TestRows() {
    }

    /** The rows the query answers, each its columns joined by "|". */
    public static List<String> rows(DBRoute route, String sql, Object... params) {
        return DB.query(route, sql, params, rs -> {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // JDBC columns count from 1. A SQL NULL comes back from getString as null and
                    // is appended as the text "null", so it stays distinct from an empty string.
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
            return rows;
        });
    }
}
