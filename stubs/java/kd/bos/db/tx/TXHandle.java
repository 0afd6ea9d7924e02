// Stand-in for the Kingdee Cosmic platform: a transaction that commits on close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {

    final Connection connection;

    private final TXHandle suspended;

    private final TXHandle joined;

    private boolean rollback;

    private boolean closed;

    TXHandle(Connection connection, TXHandle suspended) {
        this.connection = connection;
        this.suspended = suspended;
        this.joined = null;
    }

    TXHandle(TXHandle joined) {
        this.connection = joined.connection;
        this.suspended = null;
        this.joined = joined;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (joined != null) {
            if (rollback) {
                joined.markRollback();
            }
            return;
        }
        try {
            if (rollback) {
                connection.rollback();
            } else {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            try {
                connection.close();
            } catch (SQLException e) {
                // the transaction is already ended
            }
            if (suspended != null) {
                TX.CURRENT.set(suspended);
            } else {
                TX.CURRENT.remove();
            }
        }
    }
}
