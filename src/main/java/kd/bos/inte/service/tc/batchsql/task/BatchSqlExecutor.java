/*
 * Applies one table's stored translation records for a product, locale and version to a target
 * database. call loads the table's column definitions, reads the current and previous version
 * records, and fetches the matching target rows by business key. compareChange decides which rows
 * to insert and which to overwrite, and updateTarget rewrites them in one transaction. A shared
 * pool then marks the records as applied. The table definition fields are set by initTableDefined
 * and must be filled before comparison or writing, and the latch is counted down once per call on
 * every exit.
 */
package kd.bos.inte.service.tc.batchsql.task;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.inte.service.tc.batchsql.Utils.TableDefineUtil;
import kd.bos.inte.service.tc.batchsql.enums.TCBatchSqlStatusEnum;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlDTO;
import kd.bos.inte.service.tc.batchsql.model.BatchSqlEntity;
import kd.bos.inte.service.tc.batchsql.model.VersionDTO;
import kd.bos.inte.service.tc.batchsql.respository.BatchSqlRepository;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.threads.ThreadPools;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class BatchSqlExecutor implements Callable<String> {
    private static Log LOGGER = LogFactory.getLog(BatchSqlExecutor.class);

    /**
     * One pool of 20 threads shared by all instances. Status updates run here after call returns,
     * so a thread waiting on the latch may resume before the records are marked.
     */
    private static ExecutorService tcBatchSqlRecordExecutor =
        ThreadPools.newExecutorService("tc-batchSqlRecordExecutor", 20);
    /**
     * Joins business key and locale into one composite key, e.g. "1001&&zh_CN", used by
     * compareChange, data2Map and the duplicate filter in updateTarget.
     */
    private static final String SPILT = "&&";
    private static final String VARCHAR = "varchar";
    private static final String CHAR = "char";

    private final CountDownLatch count;

    private final String productCode;

    private final String tableName;

    private final String localeId;

    private final VersionDTO curVer;

    private final VersionDTO lastVer;

    private final String routeKey;

    /**
     * Not final: it starts as the lowercased version data key and initTableDefined may replace it
     * with the table's primary key.
     */
    private String priKeyName;

    private String priKeyDataType;

    /**
     * Replaced by the column list from the database and passed unchanged as the column definitions
     * for insertion.
     */
    private List<FieldInfo> fieldInfos = new ArrayList<>(10);

    /**
     * Lowercase column name to data type, kept in table column order; its keys become the field
     * list queried from the target table.
     */
    private Map<String, String> fieldNameAndTypes = new LinkedHashMap<>(10);

    private String FPKID = "fpkid".toLowerCase(Locale.ROOT);

    private String FLOCALEID = "flocaleid".toLowerCase(Locale.ROOT);

    public BatchSqlExecutor(BatchSqlDTO batchSqlDTO, CountDownLatch count) {
        this.count = count;
        this.productCode = batchSqlDTO.getProductCode();
        this.tableName = batchSqlDTO.getTableName().toLowerCase(Locale.ROOT);
        this.localeId = batchSqlDTO.getLocaleId();
        this.curVer = batchSqlDTO.getCurVer();
        this.lastVer = batchSqlDTO.getLastVer();
        this.routeKey = curVer.getRouteKey();
        this.priKeyName = curVer.getDataKey().toLowerCase();
    }

    /**
     * 初始化表定义信息
     */
    private void initTableDefined() {
        // If the table returns no columns, the map stays empty and the key type ends up null,
        // which the callers then treat as numeric.
        this.fieldInfos = DB.getFieldInfo(DBRoute.of(routeKey), tableName);
        if (CollectionUtils.isNotEmpty(fieldInfos)) {
            // Columns whose names collide after lowercasing keep the later column's type.
            fieldNameAndTypes = fieldInfos
                .stream().collect(Collectors.toMap(data -> data.getFieldName().toLowerCase(Locale.ROOT), FieldInfo::getDataType, (o1, o2) -> o2, LinkedHashMap::new));

        }
        this.priKeyDataType = fieldNameAndTypes.get(priKeyName);
        // When the configured data key is not a column of this table, the main table's primary key
        // from TableDefineUtil is used instead.
        if (StringUtils.isBlank(priKeyDataType)) {
            priKeyName = TableDefineUtil.getMainTablePrimaryKeys(tableName, routeKey);
            priKeyDataType = fieldNameAndTypes.get(priKeyName);
        }
        LOGGER.info("表定义信息，表名：{}，路由：{}，主表主键：{}，主键类型：{},字段类型：{}，",
            tableName,
            routeKey,
            priKeyName,
            priKeyDataType,
            JSONObject.toJSONString(fieldNameAndTypes));
    }

    @Override
    public String call() {
        try {
            LOGGER.info("开始执行单表批量脚本，产品：{}，表名：{}，语言：{}，版本：{}", productCode, tableName, localeId,
                curVer.getVersion());
            Date startTime = TimeServiceHelper.now();
            // 获取表定义信息
            initTableDefined();
            // 获取当前版本数据
            List<BatchSqlEntity> curBatchEntities =
                BatchSqlRepository.queryByUnique(productCode, curVer.getApp(), this.tableName, this.localeId,
                    curVer.getVersion(), curVer.getCloud(),curVer.getRouteKey());
            // Nothing to apply: returns without touching the target or the records, and the
            // finally block still releases the latch.
            if (CollectionUtils.isEmpty(curBatchEntities)) {
                return "";
            }
            // 获取前一版本的数据
            List<BatchSqlEntity> lastBatchEntities = new ArrayList<>(10);
            // Without a previous version the list stays empty, and compareChange then overwrites
            // every matching target row with current values.
            if (ObjectUtils.isNotEmpty(lastVer)) {
                lastBatchEntities =
                    BatchSqlRepository.queryByUnique(productCode, lastVer.getApp(), this.tableName, this.localeId,
                        lastVer.getVersion(), lastVer.getCloud(), lastVer.getRouteKey());
            }
            // 获取当前版本数据的业务主键，按主键类型转换后用于查询目标库
            List<Object> curDataIds = curBatchEntities.stream().map(BatchSqlEntity::getDataId).filter(StringUtils::isNotBlank).collect(Collectors.toList());
            // Keys are parsed as long for any type other than varchar or char, e.g. "1001" becomes
            // 1001L; a non-numeric key throws and is rethrown by the catch below.
            if (!VARCHAR.equalsIgnoreCase(priKeyDataType) && !CHAR.equalsIgnoreCase(priKeyDataType)) {
                curDataIds = curDataIds.stream().map(data->Long.parseLong((String)data)).collect(Collectors.toList());
            }
            // 获取当前版本数据id
            List<Long> curIds = curBatchEntities.stream().map(BatchSqlEntity::getId).collect(Collectors.toList());

            // 需要查询的字段
            List<String> fieldNames = new ArrayList<>(this.fieldNameAndTypes.keySet());
            // 查询目标库数据
            List<Map<String, Object>> targetData =
                BatchSqlRepository.queryTargetData(routeKey, tableName, fieldNames,
                    priKeyName, localeId, curDataIds );
            // 对比两个版本的差异
            List<Map<String, Object>> changeData = compareChange(curBatchEntities, lastBatchEntities, targetData);


            // 更新目标库数据
            updateTarget(changeData, this.routeKey, this.tableName, fieldNames, FPKID);

            tcBatchSqlRecordExecutor.execute(() -> {
                Date startUpdate = TimeServiceHelper.now();
                LOGGER.info("更新记录表，表名：{}，开始时间：{}", tableName, startUpdate);
                // Up to 1000 records are marked by id; larger batches are marked with the same
                // criteria used to load them. Both use the time call started.
                if (curIds.size() <= 1000) {
                    BatchSqlRepository.updateStatusByIds(curIds, TCBatchSqlStatusEnum.APPLY, startTime);
                } else {
                    BatchSqlRepository.updateStatusByTableName(TCBatchSqlStatusEnum.APPLY, startTime, productCode,
                        curVer.getApp(), this.tableName, this.localeId, curVer.getVersion(), curVer.getCloud(),curVer.getRouteKey());
                }
                Date endUpdate = TimeServiceHelper.now();
                // Elapsed milliseconds shown as seconds to two places, e.g. 1234 ms gives 1.23.
                LOGGER.info("更新记录表，表名：{}，结束时间：{}，耗时：{}", tableName, endUpdate,
                    new BigDecimal(endUpdate.getTime() - startUpdate.getTime()).divide(new BigDecimal(1000), 2,
                        RoundingMode.HALF_UP));
            });
            return "";
        } catch (Exception e) {
            // The cause is wrapped, so a caller using a Future sees it as the execution failure.
            LOGGER.error("执行批量脚本失败，产品：{}，表名：{}，语言：{}，版本：{}，异常：{}", productCode, this.tableName, this.localeId, curVer.getVersion(), e);
            throw new RuntimeException(e);
        } finally {
            // Runs on success, on the empty return and on failure, so a coordinator waiting for
            // all tables is never left blocked.
            count.countDown();
        }

    }

    /**
     * Replaces changed rows by delete then insert inside one required transaction named after the
     * table.
     */
    private void updateTarget(List<Map<String, Object>> changeData, String routeKey, String tableName,
        List<String> fieldNames, String fpkidName) {
        if (CollectionUtils.isEmpty(changeData)) {
            return;
        }
        try (TXHandle h = TX.required(tableName)) {
            try {
                // Only rows that already exist in the target carry a pkid; new rows hold "", which
                // counts as empty, so they are not deleted.
                List<String> pkIds = changeData.stream().filter(data -> ObjectUtils.isNotEmpty(data.get(fpkidName)))
                    .map(data -> data.get(fpkidName).toString()).collect(Collectors.toList());
                // 删除指定的主键数据
                BatchSqlRepository.deleteTargetData(routeKey, tableName, pkIds);
                // 处理fpkid
                changeData.forEach(data -> {
                    // New rows get a fresh 16-character id before insertion.
                    if (ObjectUtils.isEmpty(data.get(fpkidName))) {
                        String pkid = Uuid16.create().toString();
                        data.put(fpkidName, pkid);
                    }
                });
                // 去除重复数据。主键+语言标识
                changeData = new ArrayList<>(changeData.stream()
                .collect(
                Collectors.toMap(data->data.get(priKeyName) + SPILT + data.get(FLOCALEID), data->data, (o1, o2) -> o2)).values());

                // The list comes from the values of a key-plus-locale map, so the last duplicate
                // wins and the insert order does not follow compareChange's order.
                BatchSqlRepository.insertTargetData(routeKey, tableName, fieldInfos, changeData);
            } catch (Throwable e) {
                // Rolls back the deletion if the insert fails; the rethrown error reaches call's
                // catch.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 对比两个版本数据的差异
     * 
     * @param curBatchEntities 当前版本数据
     * @param lastBatchEntities 上一版本数据
     * @param targetDataList 目标库数据
     * @return 对比结果
     */
    private List<Map<String, Object>> compareChange(List<BatchSqlEntity> curBatchEntities,
        List<BatchSqlEntity> lastBatchEntities, List<Map<String, Object>> targetDataList) {
        // dataId&&localeId -> Map<originTranField,oriTranValue>
        Map<String, Map<String, Object>> curDataMap = curBatchEntities.stream()
            .collect(Collectors.toMap(data -> data.getDataId() + SPILT + data.getLocaleId(),
                BatchSqlEntity::getData, (o1, o2) -> o2));

        Map<String, Map<String, Object>> lastDataMap = lastBatchEntities.stream()
            .collect(Collectors.toMap(data -> data.getDataId() + SPILT + data.getLocaleId(),
                BatchSqlEntity::getData, (o1, o2) -> o2));
        // Union of field names across all records of a version, used to tell fields new in this
        // version from fields that were already there.
        Set<String> curTranFieldSet =
            curDataMap.values().stream().map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toSet());
        Set<String> lastTranFieldSet =
            lastDataMap.values().stream().map(Map::keySet).flatMap(Collection::stream).collect(Collectors.toSet());

        // map<dataId&&localeId,目标库行数据>
        Map<String, Map<String, Object>> targetDataMap = data2Map(targetDataList);

        // 上一版本未修改数据
        Map<String, Map<String, Object>> lastUnChangeData = new HashMap<>(10);
        // 当前版本在目标库待插入数据
        Map<String, Map<String, Object>> curInsertCompareData = new HashMap<>(10);
        // 当前版本在目标库待修改数据
        Map<String, Map<String, Object>> curChangeCompareData = new HashMap<>(10);

        // 处理上个版本未变更的词条数据
        if (MapUtils.isNotEmpty(lastDataMap)) {
            // For each previous record, keeps only the fields whose target value still equals the
            // previous version's value. Example: last {fname: "A"}, target fname "A" keeps fname;
            // if target fname is "B", the field was edited in the target and is left out.
            for (Map.Entry<String, Map<String, Object>> dataMap : lastDataMap.entrySet()) {
                String unique = dataMap.getKey();
                Map<String, Object> lastData = dataMap.getValue();
                Map<String, Object> targetData = targetDataMap.get(unique);
                if (MapUtils.isEmpty(targetData)) {
                    continue;
                }
                HashMap<String, Object> unChangeTrans = new HashMap<>(lastData.size() * 2);
                for (Map.Entry<String, Object> lastEntry : lastData.entrySet()) {
                    String fieldName = lastEntry.getKey();
                    Object lastTrans = lastEntry.getValue();
                    Object targetTrans = targetData.get(fieldName);
                    if (lastTrans.equals(targetTrans)) {
                        unChangeTrans.put(fieldName, lastTrans);
                    }
                }
                if (!unChangeTrans.isEmpty()) {
                    lastUnChangeData.put(unique, unChangeTrans);
                }
            }
            // Clears the caller's list as well as the map, freeing memory before the main loop.
            lastBatchEntities.clear();
            lastDataMap.clear();
        } else {
            // With no previous version, the whole target row stands in as the unchanged baseline.
            lastUnChangeData = targetDataMap;
        }

        // 如果当前版本的待翻译的字段在上一个版本中都存在，则无需进行一一比较，直接使用上个版本未修改的数据
        boolean unChangeTranField = curTranFieldSet.size() == lastTranFieldSet.size() && curTranFieldSet.equals(lastTranFieldSet);
        // When both versions translate the same field set, a record with no untouched fields can
        // be skipped without comparing it field by field.
        for (Map.Entry<String, Map<String, Object>> dataMap : curDataMap.entrySet()) {
            String unique = dataMap.getKey();
            Map<String, Object> curData = dataMap.getValue();
            Map<String, Object> lastUnChangeTrans = MapUtils.emptyIfNull(lastUnChangeData.get(unique));
            Map<String, Object> targetData = targetDataMap.get(unique);
            // No target row: a new row is built, taking the key from the composite, e.g.
            // "1001&&zh_CN" gives "1001".
            if (MapUtils.isEmpty(targetData)) {
                String[] uniqueArr = unique.split(SPILT);
                Map<String, Object> curTarget = transferTargetByCurData(uniqueArr[0], curData);
                curInsertCompareData.put(unique, curTarget);
                continue;
            }
            // Every field was edited in the target and no field is new, so the target row is kept
            // as it is.
            if (MapUtils.isEmpty(lastUnChangeTrans) && unChangeTranField){
                continue;
            }
            boolean change = false;
            for (Map.Entry<String, Object> curEntry : curData.entrySet()) {
                String fieldName = curEntry.getKey();
                Object curTrans = curEntry.getValue();
                Object targetTrans = targetData.get(fieldName);
                Object lastUnChange = lastUnChangeTrans.get(fieldName);

                // A field unknown to the previous version is always written. A known field is
                // written only if it was untouched in the target and the value differs. Example:
                // last "A", target "A", current "C" writes "C"; target "B" keeps "B". An untouched
                // value that is empty is not overwritten.
                if (!lastTranFieldSet.contains(fieldName)) {
                    change = true;
                    // Edits the target row in place; it keeps its pkid, so updateTarget deletes
                    // the old row before inserting this one.
                    targetData.put(fieldName, curTrans);
                } else if (ObjectUtils.isNotEmpty(lastUnChange)) {
                    if (!Objects.equals(targetTrans, curTrans)) {
                        change = true;
                        targetData.put(fieldName, curTrans);
                    }
                }
            }
            if (change) {
                curChangeCompareData.put(unique, targetData);
            }
        }

        // Also empties the caller's list; the records' ids and keys were already copied in call.
        curDataMap.clear();
        curBatchEntities.clear();
        // New rows come first, then overwritten rows.
        List<Map<String, Object>> result = new ArrayList<>(curInsertCompareData.size() + curChangeCompareData.size());
        result.addAll(curInsertCompareData.values());
        result.addAll(curChangeCompareData.values());
        return result;
    }

    /**
     * The empty pkid marks the row as new for updateTarget. The locale is the executor's, not the
     * record's, and the record's fields are added last, so a same-named field overrides these
     * values.
     */
    private Map<String, Object> transferTargetByCurData(String dataId, Map<String, Object> curData) {
        Map<String, Object> curTarget = new HashMap<>();
        curTarget.put(FPKID, "");
        curTarget.put(FLOCALEID, localeId);
        if (VARCHAR.equalsIgnoreCase(priKeyDataType) || CHAR.equalsIgnoreCase(priKeyDataType)) {
            curTarget.put(priKeyName, dataId);
        } else {
            curTarget.put(priKeyName, Long.parseLong(dataId));
        }
        curTarget.putAll(curData);
        return curTarget;
    }

    /**
     * List转Map
     * 
     * @param data 数据
     * @return map 数据
     */
    private Map<String, Map<String, Object>> data2Map(List<Map<String, Object>> data) {
        // Builds keys in the same form as the record keys; a numeric key 1001L concatenates to
        // "1001", matching the record's string id. If two rows share a key, the later one wins.
        Map<String, Map<String, Object>> dataMap = new HashMap<>(data.size());
        for (Map<String, Object> datum : data) {
            Object dataId = datum.get(priKeyName);
            Object localeIdValue = datum.get(FLOCALEID);
            String key = dataId + SPILT + localeIdValue;
            dataMap.put(key, datum);
        }
        return dataMap;
    }
}
