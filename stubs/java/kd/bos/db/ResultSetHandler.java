// Stand-in for the Kingdee Cosmic platform: turns an open ResultSet into a value.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws SQLException;
}
