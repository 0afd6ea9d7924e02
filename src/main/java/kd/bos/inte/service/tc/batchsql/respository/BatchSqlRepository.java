/*
 * Manages the batch-update bookkeeping table t_int_batchsql_record on the basedata route and
 * copies locale rows into a target table on a caller-given route. Record methods update status and
 * times, either by the seven-column key (app, table, locale, product, version, cloud, route key)
 * or by fid, then read versions or full entities and delete by that key. Target-table methods
 * select rows of one locale, delete by fpkid in chunks and batch-insert rows, filling null columns
 * from column metadata. Values are bound as ? parameters, while table and column names are
 * concatenated into the SQL text. The only shared state is the static logger.
 */
package kd.bos.inte.service.tc.batchsql.respository;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.inte.service.tc.batchsql.enums.TCBatchSqlStatusEnum;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlEntity;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlParam;
import kd.bos.inte.service.tc.batchsql.model.VersionDTO;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 批量异步更新基础资料Repository
 *
 */
public class BatchSqlRepository {

    /**
     * Shared by both queryTargetPart overloads and queryByUnique for row counts and JSON parse
     * errors.
     */
    private static Log logger = LogFactory.getLog(BatchSqlRepository.class);


    /** 按唯一键更新记录状态及时间 */
    public static void updateStatusByTableName(
            TCBatchSqlStatusEnum statusEnum,
            Date startTime,
            String productCode,
            String app,
            String tableName,
            String localeId,
            String version,
            String cloud,
            String routeKey) {
        // Each params.add follows the sql.append that adds its placeholder, so both lists grow in
        // the same order: the three SET values first, then the seven WHERE values.
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<>(10);
        sql.append(" UPDATE t_int_batchsql_record set fstatus = ?, fcreatetime = ?, fmodifytime = ? WHERE ");
        // update
        params.add(statusEnum.getStatus());

        // The caller's start time is written into fcreatetime, and the current server time into
        // fmodifytime as the end time.
        params.add(startTime);
        Date endTime = TimeServiceHelper.now();
        params.add(endTime);
        // where
        sql.append(" fapp = ? ");
        params.add(app);
        sql.append(" AND ftablename = ? ");
        params.add(tableName);
        sql.append(" AND flocaleid = ? ");
        params.add(localeId);
        sql.append(" AND fproductcode = ? ");
        params.add(productCode);
        sql.append(" AND fversion = ? ");
        params.add(version);
        sql.append(" AND fcloud = ? ");
        params.add(cloud);
        // All seven columns must match, so this touches only the rows of one record key. A null
        // argument gives "= NULL", which SQL never treats as true, so no row is updated.
        sql.append(" AND frouteKey = ? ")
                .append(";");
        params.add(routeKey);
        DB.update(DBRoute.of("basedata"), sql.toString(), params.toArray());
    }

    /**
     * A null or empty id list returns before any database call.
     */
    public static void updateStatusByIds(List<Long> ids, TCBatchSqlStatusEnum statusEnum, Date startTime) {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // The IN list is capped at 5000 placeholders per statement; for example, 12000 ids run as
        // three UPDATEs of 5000, 5000 and 2000. Each chunk reads its own now(), so fmodifytime can
        // differ slightly between chunks.
        List<List<Long>> partition = Lists.partition(ids, 5000);
        // 分批处理
        for (List<Long> itemIds : partition) {
            StringBuilder sql = new StringBuilder();
            List<String> placeholders = itemIds.stream().map(data -> "?").collect(Collectors.toList());
            // The size is ids plus three because status, start time and end time come before the
            // id values, matching the three SET placeholders that precede the IN list.
            List<Object> params = new ArrayList<>(itemIds.size() + 3);
            // update
            sql.append(" UPDATE t_int_batchsql_record set fstatus = ? ,fcreatetime = ?, fmodifytime = ? WHERE fid IN ( ");
            sql.append(String.join(",", placeholders));
            sql.append(" );");
            params.add(statusEnum.getStatus());
            params.add(startTime);
            Date endTime = TimeServiceHelper.now();
            params.add(endTime);
            params.addAll(itemIds);
            DB.update(DBRoute.of("basedata"), sql.toString(), params.toArray());
        }
    }

    /**
     * dataIds.size() is read before the empty check, so a null list throws NullPointerException
     * instead of returning empty.
     */
    public static List<Map<String, Object>> queryTargetData(String routeKey, String tableName, List<String> fieldNames, String priKeyName, String localeId, List<Object> dataIds) {
        List<Map<String, Object>> dataList = new ArrayList<>(dataIds.size());
        if (dataIds.isEmpty()) {
            return dataList;
        }

        // The threshold is strict: 1000 ids still use an IN query with 1000 placeholders, while
        // 1001 ids load every row of the locale. The result is not narrowed to the given ids in
        // that case, so callers get rows beyond them.
        if (dataIds.size() > 1000) {
            // 数据ID很多的，则按语言查询整表数据
            dataList = BatchSqlRepository.queryTargetPart(routeKey, tableName, fieldNames, priKeyName, localeId);
        } else {
            // 数据ID很少的，则直接走IN
            dataList = BatchSqlRepository.queryTargetPart(routeKey, tableName, fieldNames, priKeyName, localeId, dataIds);
        }

        return dataList;
    }

    /**
     * in查询目标表数据
     *
     * @param routeKey    路由key
     * @param tableName   表名
     * @param fieldNames  查询字段名称
     * @param priKeyName  表主键名称
     * @param localeId    语言ID
     * @param dataIds     变更数据主键ID
     * @return 查询到的目标数据
     */
    private static List<Map<String, Object>> queryTargetPart(String routeKey, String tableName, List<String> fieldNames, String priKeyName, String localeId, List<Object> dataIds) {
        List<Map<String, Object>> dataList = new ArrayList<>(10);
        if (dataIds.isEmpty()) {
            return dataList;
        }

        // Parameter order is the ids first, then the locale, matching the IN placeholders followed
        // by the flocaleid placeholder.
        List<String> placeholders = dataIds.stream().map(data -> "?").collect(Collectors.toList());
        StringBuilder sql = new StringBuilder();
        sql.append(" select ");
        sql.append(String.join(",", fieldNames));
        sql.append(" from ").append(tableName).append(" ");
        sql.append(" where ");
        sql.append(priKeyName).append(" IN ( ");
        sql.append(String.join(",", placeholders));
        sql.append(" ) ");
        sql.append(" and flocaleid = ?; ");
        List<Object> params = new ArrayList<>(1);
        params.addAll(dataIds);
        params.add(localeId);
        // The callback fills the captured dataList, and the method returns that list rather than
        // the query's return value. Each map is keyed by the fieldNames strings as passed, with
        // values read by rs.getObject under those labels.
        DB.query(DBRoute.of(routeKey), sql.toString(), params.toArray(), rs -> {
            while (rs.next()) {
                Map<String, Object> data = new HashMap<>(fieldNames.size());
                for (String fieldName : fieldNames) {

                    data.put(fieldName, rs.getObject(fieldName));
                }
                dataList.add(data);
            }
            return dataList;
        });
        logger.info("查询目标表数据量：{},表名：{}，路由：{}", dataList.size(), tableName, routeKey);
        return dataList;
    }

    /**
     * Whole-table variant: the only filter is the locale, so the result size depends on the table
     * and not on any id list; priKeyName is not used here.
     */
    private static List<Map<String, Object>> queryTargetPart(String routeKey, String tableName, List<String> fieldNames, String priKeyName, String localeId) {
        List<Map<String, Object>> dataList = new ArrayList<>(10);
        StringBuilder sql = new StringBuilder();
        sql.append(" select ");
        sql.append(String.join(",", fieldNames));
        sql.append(" from ").append(tableName).append(" ");
        sql.append(" where ");
        sql.append(" flocaleid = ?; ");
        List<Object> params = new ArrayList<>(1);
        params.add(localeId);
        DB.query(DBRoute.of(routeKey), sql.toString(), params.toArray(), rs -> {
            while (rs.next()) {
                Map<String, Object> data = new HashMap<>(fieldNames.size());
                for (String fieldName : fieldNames) {

                    data.put(fieldName, rs.getObject(fieldName));
                }
                dataList.add(data);
            }
            return dataList;
        });
        logger.info("查询目标表数据量：{},表名：{}，路由：{}", dataList.size(), tableName, routeKey);
        return dataList;
    }

    /**
     * A null list throws at isEmpty(); an empty list returns. Deletes run in chunks of 5000 ids,
     * each as its own DB.update call, so a failure in a later chunk leaves earlier chunks already
     * deleted unless the caller's transaction covers them.
     */
    public static void deleteTargetData(String routeKey, String tableName, List<String> pkIds) {
        if (pkIds.isEmpty()) {
            return;
        }
        List<List<String>> partition = Lists.partition(pkIds, 5000);
        // 分批删除
        for (List<String> list : partition) {

            BatchSqlRepository.deleteTarget(routeKey, tableName, list);
        }
    }

    /**
     * The key column is always fpkid, whatever table is named, so every target table must have
     * that column.
     */
    private static void deleteTarget(String routeKey, String tableName, List<String> pkIds) {
        StringBuilder sql = new StringBuilder();
        if (CollectionUtils.isEmpty(pkIds)) {
            return;
        }
        List<String> placeholders = pkIds.stream().map(data -> "?").collect(Collectors.toList());
        sql.append(" DELETE ");
        sql.append(" FROM ").append(tableName).append(" ");
        sql.append(" where fpkid IN ( ");
        sql.append(String.join(",", placeholders));
        sql.append(" );");

        List<Object> params = new ArrayList<>(pkIds);
        DB.update(DBRoute.of(routeKey), sql.toString(), params.toArray());
    }


    /**
     * Rows are inserted in chunks of 3000, each passed to its own executeBatch call; for example,
     * 7000 rows run as batches of 3000, 3000 and 1000.
     */
    public static void insertTargetData(String routeKey, String tableName, List<FieldInfo> fieldInfos, List<Map<String, Object>> changeData) {
        if (changeData.isEmpty() || fieldInfos.isEmpty()) {

            return;
        }

        List<List<Map<String, Object>>> partition = Lists.partition(changeData, 3000);
        // 批量新增
        for (List<Map<String, Object>> list : partition) {

            BatchSqlRepository.insertTarget(routeKey, tableName, fieldInfos, list);
        }
    }

    private static void insertTarget(String routeKey, String tableName, List<FieldInfo> fieldInfos, List<Map<String, Object>> changeData) {

        if (changeData.isEmpty() || fieldInfos.isEmpty()) {

            return;
        }

        // 列名列表
        List<String> fieldNames = fieldInfos.stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
        // 列名、列详情Map
        Map<String, FieldInfo> fieldNameMap = fieldInfos.stream().collect(Collectors.toMap(FieldInfo::getFieldName, data -> data, (o1, o2) -> o2));
        List<String> placeholders = fieldNames.stream().map(data -> "?").collect(Collectors.toList());
        StringBuilder sql = new StringBuilder();
        sql.append(" INSERT INTO ");
        sql.append(tableName);
        sql.append(" (");
        sql.append(String.join(",", fieldNames));
        sql.append(") VALUES (");
        sql.append(String.join(",", placeholders)).append(");");

        // One Object[] per row, ordered like fieldNames so each value lines up with its column and
        // placeholder.
        List<Object[]> params = new ArrayList<>(changeData.size());
        for (Map<String, Object> changeDatum : changeData) {
            Object[] objectArr = fieldNames.stream().map(
                    fieldName -> {
                        Object param = changeDatum.get(fieldName);
                        // A column absent from the row map and one mapped to null both take this
                        // path, so the two cases cannot be told apart.
                        if (param == null) {

                            FieldInfo fieldInfo = fieldNameMap.get(fieldName);
                            Object dataDefault = fieldInfo.getDataDefault();
                            String dataType = fieldInfo.getDataType();
                            // With a declared default, integer-like types are converted through
                            // their string form, for example default 5 becomes "5" and then 5L; a
                            // non-numeric default throws NumberFormatException. Timestamp types
                            // get the current time whatever their declared default is.
                            if (dataDefault != null) {
                                // contains is case-sensitive while the equals check ignores case,
                                // so "bigint" matches here, "INT8" matches only through the second
                                // test and "BIGINT" matches neither.
                                if (dataType.contains("int") || "int8".equalsIgnoreCase(dataType)) {
                                    dataDefault = Long.parseLong(dataDefault + "");
                                }

                                if (dataType.contains("timestamp") || "timestamp".equalsIgnoreCase(dataType)) {
                                    dataDefault = TimeServiceHelper.now();
                                }
                            }

                            // Without a default, character types get the Character ' ', integer
                            // types 0L and timestamp types the current time; any other type stays
                            // null. A type name such as "varchar" takes both character branches,
                            // which assign the same value.
                            if (dataDefault == null) {
                                if ("varchar".equalsIgnoreCase(dataType)) {
                                    dataDefault = ' ';
                                }
                                if (dataType.contains("int") || "int8".equalsIgnoreCase(dataType)) {
                                    dataDefault = 0L;
                                }
                                if (dataType.contains("char") || "char".equalsIgnoreCase(dataType)) {
                                    dataDefault = ' ';
                                }

                                if (dataType.contains("timestamp") || "timestamp".equalsIgnoreCase(dataType)) {
                                    dataDefault = TimeServiceHelper.now();
                                }
                            }
                            param = dataDefault;
                        }
                        return param;
                    }
            ).toArray();

            params.add(objectArr);
        }

        // All rows in this chunk run as one parameterized batch against the target route.
        DB.executeBatch(DBRoute.of(routeKey), sql.toString(), params);
    }


    /**
     * The four filters select one app, locale, product and version. GROUP BY over every selected
     * column removes duplicate rows, leaving one VersionDTO per distinct combination.
     */
    public static List<VersionDTO> queryCurVersion(BatchSqlParam batchSqlParam) {
        StringBuilder sql = new StringBuilder();
        List<String> params = new ArrayList<>(6);
        sql.append(" SELECT fproductcode,fcloud,fapp,froutekey,ftablename,fdatakey,fversion FROM t_int_batchsql_record WHERE ");
        // where
        sql.append(" fapp = ? ");
        params.add(batchSqlParam.getApp());
        sql.append(" AND flocaleid = ? ");
        params.add(batchSqlParam.getLang());
        sql.append(" AND fproductcode = ? ");
        params.add(batchSqlParam.getDomainProduct());
        sql.append(" AND fversion = ? ")
                .append("GROUP BY fproductcode,fcloud,fapp,froutekey,ftablename,fdatakey,fversion")
                .append(";");
        // The version is added last, matching the final placeholder before the GROUP BY clause.
        params.add(batchSqlParam.getVersion());
        return DB.query(DBRoute.basedata, sql.toString(), params.toArray(), rs -> {
            List<VersionDTO> versionDTOS = new ArrayList<>(10);
            while (rs.next()) {
                VersionDTO versionDTO = new VersionDTO();
                versionDTO.setProductCode(rs.getString("fproductcode"));
                versionDTO.setCloud(rs.getString("fcloud"));
                versionDTO.setApp(rs.getString("fapp"));
                versionDTO.setRouteKey(rs.getString("froutekey"));
                versionDTO.setTableName(rs.getString("ftablename"));
                // The locale comes from the request rather than the row; this is equivalent
                // because the WHERE clause already restricts rows to that locale.
                versionDTO.setLocaleId(batchSqlParam.getLang());
                versionDTO.setDataKey(rs.getString("fdatakey"));
                versionDTO.setVersion(rs.getString("fversion"));
                versionDTOS.add(versionDTO);
            }
            return versionDTOS;
        });
    }

    /**
     * tableNames.size() is called before the emptiness check, so a null list throws
     * NullPointerException; empty tables or a blank product or locale return an empty list.
     */
    public static List<VersionDTO> queryVersion(String productCode, List<String> tableNames, String localeId) {
        List<VersionDTO> versions = new ArrayList<>(tableNames.size() * 2);
        if (CollectionUtils.isEmpty(tableNames) || StringUtils.isBlank(productCode) || StringUtils.isBlank(localeId)) {

            return versions;
        }

        List<Object> params = new ArrayList<>(tableNames.size() + 2);
        List<String> placeholders = tableNames.stream().map(data -> "?").collect(Collectors.toList());
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT fapp,fcloud,fdatakey,froutekey,ftablename,flocaleid,fproductcode,fversion,fstatus FROM t_int_batchsql_record WHERE ");
        // where
        sql.append(" fproductcode = ? ");
        params.add(productCode);
        sql.append(" AND flocaleid = ? ");
        params.add(localeId);
        sql.append(" AND ftablename IN ( ");
        sql.append(String.join(",", placeholders)).append(" )");
        sql.append("GROUP BY fapp,fcloud,fdatakey,froutekey,ftablename,flocaleid,fproductcode,fversion,fstatus")
                .append(";");
        // The table names are added after the product and the locale, matching the placeholder
        // order of the SQL: product, locale, then the IN list.
        params.addAll(tableNames);

        // Because fstatus is part of the GROUP BY, one table version with rows in different
        // statuses yields one DTO per status.
        versions = DB.query(DBRoute.of("basedata"), sql.toString(), params.toArray(), rs -> {
            List<VersionDTO> versionDTOList = new ArrayList<>(10);
            while (rs.next()) {
                VersionDTO versionDTO = new VersionDTO();
                versionDTO.setApp(rs.getString("fapp"));
                versionDTO.setCloud(rs.getString("fcloud"));
                versionDTO.setDataKey(rs.getString("fdatakey"));
                versionDTO.setRouteKey(rs.getString("froutekey"));
                versionDTO.setTableName(rs.getString("ftablename"));
                versionDTO.setLocaleId(rs.getString("flocaleid"));
                versionDTO.setProductCode(rs.getString("fproductcode"));
                versionDTO.setVersion(rs.getString("fversion"));
                versionDTO.setStatus(rs.getString("fstatus"));
                versionDTOList.add(versionDTO);
            }
            return versionDTOList;
        });

        return versions;
    }

    public static List<BatchSqlEntity> queryByUnique(String productCode, String app, String tableName, String localeId,
                                                     String version, String cloud, String routeKey) {
        // version is checked only with isEmpty, so a whitespace-only version is accepted, and
        // cloud and routeKey are not checked at all.
        if (StringUtils.isEmpty(version) || StringUtils.isBlank(productCode) || StringUtils.isBlank(app)
            || StringUtils.isBlank(tableName) || StringUtils.isBlank(localeId)) {
            return new ArrayList<>(0);
        }

        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<>(7);
        sql.append(" SELECT fid, fcloud, froutekey, fdataid, fdatakey, fdata, fversion, fstatus FROM t_int_batchsql_record WHERE ");
        // where
        sql.append(" fapp = ? ");
        params.add(app);
        sql.append(" AND ftablename = ? ");
        params.add(tableName);
        sql.append(" AND flocaleid = ? ");
        params.add(localeId);
        sql.append(" AND fproductcode = ? ");
        params.add(productCode);
        sql.append(" AND fversion = ? ");
        params.add(version);
        sql.append(" AND fcloud = ? ");
        params.add(cloud);
        sql.append(" AND frouteKey = ? ")
                .append(";");
        params.add(routeKey);

        return DB.query(DBRoute.of("basedata"), sql.toString(), params.toArray(), rs -> {
            List<BatchSqlEntity> batchSqlEntities = new ArrayList<>(10);
            while (rs.next()) {

                // The key fields are copied from the arguments; only fid, fdata, fdatakey, fdataid
                // and fstatus are read from the row.
                BatchSqlEntity batchSqlEntity = new BatchSqlEntity();
                batchSqlEntity.setId(rs.getLong("fid"));
                batchSqlEntity.setRouteKey(productCode);
                batchSqlEntity.setProductCode(productCode);
                batchSqlEntity.setApp(app);
                batchSqlEntity.setRouteKey(routeKey);
                batchSqlEntity.setTableName(tableName);
                batchSqlEntity.setLocaleId(localeId);
                // fdata is parsed as a JSON object whose keys are lowercased, for example
                // {"FName":"x"} becomes {"fname":"x"}. Keys differing only in case collapse, and
                // one value overwrites the other.
                String originData = rs.getString("fdata");
                Map<String, Object> dataMap = new HashMap<>();
                try {
                    // 字段名统一转为小写
                    Map<String, Object> originDataMap = StringUtils.isBlank(originData) ? new HashMap<>(0) :
                            JSONObject.parseObject(
                                    originData,
                                    new TypeReference<Map<String, Object>>() {
                                    }
                            );
                    originDataMap.forEach((fieldName, trans) -> dataMap.put(fieldName.toLowerCase(Locale.ROOT), trans));
                    originDataMap.clear();
                } catch (Exception e) {
                    // On a parse failure the error is logged and the entity keeps an empty data
                    // map, so one bad row does not stop the rest of the result.
                    logger.error("译文解析异常，产品：{}，应用：{}，表名：{}，语言：{}，data：{}，异常：{}", productCode, app, tableName, localeId, originData, e);

                }
                batchSqlEntity.setData(dataMap);

                batchSqlEntity.setVersion(version);
                batchSqlEntity.setDataKey(rs.getString("fdatakey"));
                batchSqlEntity.setDataId(rs.getString("fdataid"));
                batchSqlEntity.setStatus(rs.getString("fstatus"));
                batchSqlEntities.add(batchSqlEntity);
            }
            return batchSqlEntities;
        });
    }

    /**
     * Uses the same guard and the same seven-column key as queryByUnique, so a blank product, app,
     * table or locale, or an empty version, deletes nothing.
     */
    public static void deleteByUnique(String productCode, String app, String tableName, String localeId, String version, String cloud, String routeKey) {
        if (StringUtils.isEmpty(version) || StringUtils.isBlank(productCode) || StringUtils.isBlank(app)
            || StringUtils.isBlank(tableName) || StringUtils.isBlank(localeId)) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<>(7);
        sql.append(" DELETE FROM t_int_batchsql_record WHERE");
        // where
        sql.append(" fapp = ? ");
        params.add(app);
        sql.append(" AND ftablename = ? ");
        params.add(tableName);
        sql.append(" AND flocaleid = ? ");
        params.add(localeId);
        sql.append(" AND fproductcode = ? ");
        params.add(productCode);
        sql.append(" AND fcloud = ? ");
        params.add(cloud);
        sql.append(" AND frouteKey = ? ");
        params.add(routeKey);
        // The version comes last here, and the params list is filled in the same order, so the
        // placeholders and the values stay aligned.
        sql.append(" AND fversion = ? ");
        params.add(version);
        DB.update(DBRoute.of("basedata"), sql.toString(), params.toArray());

    }
}
