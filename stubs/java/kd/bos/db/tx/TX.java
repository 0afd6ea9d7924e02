// Stand-in for the Kingdee Cosmic platform: thread-bound transactions on the stand-in database.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {

    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle open = CURRENT.get();
        return open != null ? new TXHandle(open) : begin();
    }

    public static TXHandle required(String name) {
        return required();
    }

    public static TXHandle beginRequired() {
        return required();
    }

    public static TXHandle requiresNew() {
        return begin();
    }

    /** The connection of the thread's open transaction, or null; DB runs its statements on it. */
    public static Connection currentConnection() {
        TXHandle open = CURRENT.get();
        return open == null ? null : open.connection;
    }

    private static TXHandle begin() {
        Connection conn = DB.newConnection();
        try {
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        TXHandle handle = new TXHandle(conn, CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }
}
