/*
 * Applies translated field values from a web API request to multilingual tables, writing each row
 * for one target locale as either an UPDATE or an INSERT. The request data maps table name to
 * primary key value to a field map, where the priKey and routeKey entries name the key column and
 * the database route and every other entry is a column value. doCustomService decodes and
 * validates the payload, then batchHandleInitData handles one table at a time: it looks up the key
 * column's type, asks which keys already have a row in the locale, and splits the rows between
 * handleUpdate and handleInsert, which each run one batch statement.
 */
package kd.bos.inte.service;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ApplyInitDataApiService implements IBillWebApiPlugin {

    private static final Log LOGGER = LogFactory.getLog(ApplyInitDataApiService.class);

    public static final String PRI_KEY = "priKey";

    public static final String ROUTE_KEY = "routeKey";

    /**
     * Identifier check for locale, key column and field names; with find on this anchored pattern
     * the whole trimmed string must consist of ASCII letters, digits and underscores.
     */
    public static final String CHAR_PATTERN = "^[a-zA-Z0-9_]*$";
    /**
     * Table names must also end in _l or _L, so only such tables pass the check in
     * doCustomService.
     */
    public static final String TABLE_PATTERN = "^[A-Za-z0-9_]*(_l|_L)$";

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            // Any value other than a case-insensitive "true", including a missing one that becomes
            // the string "null", selects the plain-map path.
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));
            Map<String, Map<String, Map<String, String>>> map = null;
            if (isEncrypt) {
                // Encrypted payloads arrive as a gzip-compressed string that uncompresses to JSON
                // with the same nesting as the plain map.
                map = SerializationUtils
                    .fromJsonString(GzipUtils.uncompress(params.get("data").toString(), "utf-8"), Map.class);
            } else {
                map = (Map<String, Map<String, Map<String, String>>>)params.get("data");
            }
            String desLanguage = params.get("desLanNumber").toString();
            // The locale is concatenated into the existence query later, so it is checked here
            // before any table is touched.
            if (isContainsSpecialChar(desLanguage, CHAR_PATTERN)) {
                throw new Exception("Parameter exception,please check targetLanguage parameter。 " + desLanguage);
            }
            // Tables are handled one after another; an exception in one stops the loop and the
            // catch turns it into an error result, so later tables are not processed.
            for (Map.Entry<String, Map<String, Map<String, String>>> tableEntry : map.entrySet()) {
                String tableName = tableEntry.getKey();
                if (isContainsSpecialChar(tableName, TABLE_PATTERN)) {
                    throw new Exception("Parameter exception,please check tablename parameter。 " + tableName);
                }
                batchHandleInitData(desLanguage, tableName, tableEntry.getValue());
            }
            return ApiResult.success(
                ResManager.loadKDString("应用成功", "ApplyInitDataApiService_0", "bos-mservice-int", new Object[0]));
        } catch (Exception exp) {
            LOGGER.error("ApplyInitDataApiService", exp);
            return ApiResult.ex(exp);
        }
    }

    /**
     * Builds the insert and update batches for one table. priKey and routeKey are overwritten for
     * each row, so the values from the last non-blank row are the ones used in the query and
     * statements.
     */
    private void batchHandleInitData(String desLanguage, String tableName,
        Map<String, Map<String, String>> details) throws Exception {
        List<JSONObject> insertList = new ArrayList<>(10);
        List<JSONObject> updateList = new ArrayList<>(10);
        TreeSet<String> fieldSet = new TreeSet<>();
        String priKey = "";
        String routeKey = "";

        String fieldType = "";
        StringBuilder paramSql = new StringBuilder();
        List<Object> params = new ArrayList<>(10);
        List<JSONObject> originalList = new ArrayList<>(10);
        for (Map.Entry<String, Map<String, String>> dataEntry : details.entrySet()) {
            String pkValue = dataEntry.getKey();
            // Rows whose key is blank after trimming are skipped and get neither a placeholder nor
            // a parameter.
            if (StringUtils.isBlank(pkValue.trim())) {
                continue;
            }
            priKey = dataEntry.getValue().get(PRI_KEY);
            routeKey = dataEntry.getValue().get(ROUTE_KEY);
            if (isContainsSpecialChar(priKey, CHAR_PATTERN)) {
                throw new Exception("Parameter exception,please check masterId parameter。 " + priKey);
            }
            // The key column type is looked up only until it is found; if priKey is not among the
            // table's columns, fieldType stays blank, the lookup repeats on the next row and keys
            // are kept as strings.
            if (StringUtils.isBlank(fieldType)) {
                List<FieldInfo> fields = getTableFieldInfo(routeKey, tableName);
                // Column names are lower-cased with Locale.ROOT so the match against priKey
                // ignores case; on duplicate names the later FieldInfo wins.
                Map<String, FieldInfo> maps = fields.stream().collect(
                    Collectors.toMap(x -> x.getFieldName().toLowerCase(Locale.ROOT), k -> k, (key1, key2) -> key2));
                if (Objects.nonNull(maps.get(priKey.toLowerCase(Locale.ROOT)))) {
                    fieldType = maps.get(priKey.toLowerCase(Locale.ROOT)).getDataType();
                }
            }
            // A type without "char" in its name is treated as numeric: on a bigint column the key
            // "1001" is bound as Long 1001, on a varchar column it stays "1001"; a non-numeric key
            // on a numeric column makes Long.valueOf throw.
            if (StringUtils.isNotBlank(fieldType) && (!fieldType.contains("char"))) {
                params.add(Long.valueOf(pkValue));
            } else {
                params.add(pkValue);
            }
            // One placeholder per kept row; three rows give "?,?,?," whose trailing comma is cut
            // off when the IN list is assembled.
            paramSql.append("?,");
            Map<String, String> fieldMap = dataEntry.getValue();
            JSONObject json = new JSONObject();
            // Every entry except the two control keys is a column value; its name is validated and
            // added to fieldSet, which collects the sorted union of column names across all rows.
            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                if (!PRI_KEY.equals(entry.getKey()) && !ROUTE_KEY.equals(entry.getKey())) {
                    String fname = entry.getKey();
                    if (isContainsSpecialChar(fname, CHAR_PATTERN)) {
                        throw new Exception("Parameter exception,please check fieldName。 " + fname);
                    }
                    json.put(entry.getKey(), entry.getValue());
                    fieldSet.add(entry.getKey());
                }
            }
            // pkValue gets the same type as the bound query parameter, so it can be compared with
            // the returned keys and passed straight to the statements.
            if (StringUtils.isNotBlank(fieldType) && (!fieldType.contains("char"))) {
                json.put("pkValue", Long.valueOf(pkValue));
            } else {
                json.put("pkValue", pkValue);
            }
            json.put(PRI_KEY, priKey);
            json.put(ROUTE_KEY, routeKey);
            originalList.add(json);
        }
        // When every key was blank there is nothing to query, and returning here keeps the
        // substring below from running on an empty builder.
        if (originalList.isEmpty()) {
            return;
        }
        String existSql = "SELECT " + priKey + " FROM " + tableName + " WHERE flocaleid = '" + desLanguage + "' AND "
            + priKey + " in (";
        existSql = existSql + paramSql.substring(0, paramSql.length() - 1) + ")";
        List<String> existPKs = getDesLanInfo(routeKey, priKey, existSql, params.toArray());
        Set<String> existPKSets = existPKs.stream().collect(Collectors.toSet());
        for (JSONObject json : originalList) {
            // Both sides are compared as strings, so a Long key from the map matches a key read
            // back from the database when their text is equal.
            if (existPKSets.contains(json.get("pkValue").toString())) {
                updateList.add(json);
            } else {
                insertList.add(json);
            }
        }
        if (!updateList.isEmpty()) {
            handleUpdate(updateList, fieldSet, tableName, priKey, desLanguage, routeKey);
        }
        if (!insertList.isEmpty()) {
            handleInsert(insertList, fieldSet, tableName, priKey, desLanguage, routeKey);
        }
    }

    /**
     * Inserts new locale rows in one batch. Columns are fpkid, the key column, flocaleid, then
     * fieldSets in sorted order, and each parameter array follows that order; a fresh Uuid16 fills
     * fpkid and any field a row lacks is written as a single space.
     */
    private void handleInsert(List<JSONObject> lists, TreeSet<String> fieldSets,
        String tableName, String priKey, String desLanguage, String routeKey) {
        List<Object[]> paramLists = new ArrayList<>(10);
        StringBuilder insertSql = new StringBuilder(10);
        insertSql.append("INSERT INTO ");
        insertSql.append(tableName);
        insertSql.append(" (fpkid, ").append(priKey).append(", flocaleid, ");
        StringBuffer valueBuffer = new StringBuffer(10);
        for (String field : fieldSets) {
            insertSql.append(field);
            insertSql.append(',');
            valueBuffer.append(",?");
        }
        // Drops the comma after the last field; with fields fdesc and fname the statement becomes
        // INSERT INTO t (fpkid, fid, flocaleid, fdesc,fname) VALUES( ? , ? , ? ,?,?).
        insertSql.deleteCharAt(insertSql.length() - 1);
        insertSql.append(") VALUES( ? , ? , ? ");
        insertSql.append(valueBuffer);
        insertSql.append(") ");
        for (JSONObject value : lists) {
            List<Object> params = new ArrayList<>(10);
            params.add(Uuid16.create().toString());
            params.add(Objects.isNull(value.get("pkValue")) ? " " : value.get("pkValue"));
            params.add(desLanguage);
            for (String field : fieldSets) {
                params.add(Objects.isNull(value.get(field)) ? " " : value.get(field));
            }
            paramLists.add(params.toArray());
        }
        DB.executeBatch(new DBRoute(routeKey), insertSql.toString(), paramLists);
    }

    /**
     * Overwrites every column in fieldSets for rows already present in the target locale, matched
     * on key column and flocaleid; as in the insert, absent fields are set to a single space.
     */
    private void handleUpdate(List<JSONObject> lists, TreeSet<String> fieldSets, String tableName,
        String priKey, String desLanguage, String routeKey) {
        List<Object[]> paramLists = new ArrayList<>(10);
        StringBuilder updateSql = new StringBuilder(10);
        updateSql.append("UPDATE ");
        updateSql.append(tableName);
        updateSql.append(" SET ");
        for (String field : fieldSets) {
            updateSql.append(field);
            updateSql.append("= ? ,");
        }
        // Removes the trailing comma, giving e.g. UPDATE t SET fdesc= ? ,fname= ? WHERE fid = ?
        // AND flocaleid = ?, so key and locale are bound after the field values.
        updateSql.deleteCharAt(updateSql.length() - 1);
        updateSql.append(" WHERE ");
        updateSql.append(priKey);
        updateSql.append(" = ? AND flocaleid = ? ");
        for (JSONObject value : lists) {
            List<Object> params = new ArrayList<>(10);
            for (String field : fieldSets) {
                params.add(Objects.isNull(value.get(field)) ? " " : value.get(field));
            }
            params.add(value.get("pkValue"));
            params.add(desLanguage);
            paramLists.add(params.toArray());
        }
        DB.executeBatch(new DBRoute(routeKey), updateSql.toString(), paramLists);
    }

    /**
     * Runs the IN query on the given route and returns the key column of each result row as text,
     * read by the column name held in priKey.
     */
    private List<String> getDesLanInfo(String routeKey, String priKey, String selectSql,
        Object[] pkValues) {
        List<String> queryPKs =
            (List<String>)DB.query(new DBRoute(routeKey), selectSql, pkValues, new ResultSetHandler<List>() {
                @Override
                public List<String> handle(ResultSet rs) throws SQLException {
                    List<String> temp = new ArrayList<>(10);
                    while (rs.next()) {
                        String pkValue = rs.getObject(priKey).toString();
                        temp.add(pkValue);
                    }
                    return temp;
                }
            });
        return queryPKs;
    }

    /**
     * Returns true when the trimmed string does not match the pattern, that is when it fails
     * validation; the pattern is compiled anew on each call.
     */
    private boolean isContainsSpecialChar(String str, String pattern) {
        Pattern r = Pattern.compile(pattern);
        Matcher isMatch = r.matcher(str.trim());
        if (isMatch.find()) {
            return false;
        }
        return true;
    }

    /**
     * @Description 获取表的字段信息
     * @Param [routeKey, tableName]
     * @return java.util.List<kd.bos.db.FieldInfo>
     */
    private List<FieldInfo> getTableFieldInfo(String routeKey, String tableName) {
        return DB.getFieldInfo(DBRoute.of(routeKey), tableName);
    }
}
