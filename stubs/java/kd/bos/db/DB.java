// Stand-in for the Kingdee Cosmic platform: JDBC on one in-memory H2 database shared by every route.
package kd.bos.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.db.tx.TX;

public class DB {

    private static final String URL = "jdbc:h2:mem:cosmic;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1";

    private static final String[] SCRIPTS = {"sql/platform.sql", "sql/inte.sql"};

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    private static boolean ready;

    private interface Work<T> {
        T run(Connection conn) throws SQLException;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    /**
     * Every method here that takes a route ignores it, so all routes read and write the same H2
     * database. In the platform, DB runs the statement on the data source that the route names.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(conn -> {
            try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return run(conn -> {
            try (PreparedStatement ps = prepare(conn, sql, params)) {
                return ps.execute();
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return run(conn -> {
            try (PreparedStatement ps = prepare(conn, sql, params)) {
                return ps.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return new int[0];
        }
        return run(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(clean(sql))) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    public static List<FieldInfo> getFieldInfo(DBRoute route, String table) {
        return run(conn -> {
            List<FieldInfo> fields = new ArrayList<>();
            String[] name = findTable(conn, table);
            if (name == null) {
                return fields;
            }
            try (ResultSet rs = conn.getMetaData().getColumns(null, name[0], name[1], null)) {
                while (rs.next()) {
                    fields.add(new FieldInfo(rs.getString("COLUMN_NAME"), typeName(rs.getString("TYPE_NAME")),
                            defaultValue(rs.getString("COLUMN_DEF"))));
                }
            }
            return fields;
        });
    }

    public static List<String> getPrimaryKeys(DBRoute route, String table) {
        return run(conn -> {
            Map<Integer, String> keys = new TreeMap<>();
            String[] name = findTable(conn, table);
            if (name != null) {
                try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, name[0], name[1])) {
                    while (rs.next()) {
                        keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                    }
                }
            }
            return new ArrayList<>(keys.values());
        });
    }

    /** A new connection to the database (creating it on first use); used by TX as well. */
    public static Connection newConnection() {
        try {
            synchronized (DB.class) {
                if (!ready) {
                    ready = true;
                    Connection conn = DriverManager.getConnection(URL);
                    try {
                        for (String script : SCRIPTS) {
                            runScript(conn, script);
                        }
                    } finally {
                        conn.close();
                    }
                }
            }
            return DriverManager.getConnection(URL);
        } catch (SQLException | IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static <T> T run(Work<T> work) {
        try {
            Connection tx = TX.currentConnection();
            if (tx != null) {
                return work.run(tx);
            }
            try (Connection conn = newConnection()) {
                return work.run(conn);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(clean(sql));
        try {
            bind(ps, params);
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
                    && !(value instanceof java.sql.Time) && !(value instanceof Timestamp)) {
                value = new Timestamp(((java.util.Date) value).getTime());
            }
            ps.setObject(i + 1, value);
        }
    }

    /** Copes with the SQL quirks of the code: ideographic spaces and a trailing ';'. */
    private static String clean(String sql) {
        String s = sql.replace('\u3000', ' ').trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    private static String[] findTable(Connection conn, String table) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        try (ResultSet rs = md.getTables(null, null, null, null)) {
            while (rs.next()) {
                String schema = rs.getString("TABLE_SCHEM");
                String name = rs.getString("TABLE_NAME");
                if (name.equalsIgnoreCase(table) && !"information_schema".equalsIgnoreCase(schema)) {
                    return new String[]{schema, name};
                }
            }
        }
        return null;
    }

    private static String typeName(String h2Type) {
        String type = h2Type.toUpperCase(Locale.ROOT);
        switch (type) {
            case "CHARACTER VARYING":
            case "VARCHAR":
                return "varchar";
            case "CHARACTER":
            case "CHAR":
                return "char";
            case "BIGINT":
                return "int8";
            case "INTEGER":
            case "INT":
                return "int4";
            case "NUMERIC":
            case "DECIMAL":
                return "numeric";
            case "TIMESTAMP":
                return "timestamp";
            default:
                return h2Type.toLowerCase(Locale.ROOT);
        }
    }

    private static Object defaultValue(String def) {
        if (def != null && def.length() >= 2 && def.startsWith("'") && def.endsWith("'")) {
            return def.substring(1, def.length() - 1).replace("''", "'");
        }
        return def;
    }

    private static void runScript(Connection conn, String resource) throws IOException, SQLException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = DB.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(resource);
        if (in == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
             Statement st = conn.createStatement()) {
            StringBuilder sql = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    st.execute(clean(sql.toString()));
                    sql.setLength(0);
                }
            }
            if (sql.toString().trim().length() > 0) {
                st.execute(clean(sql.toString()));
            }
        }
    }
}
