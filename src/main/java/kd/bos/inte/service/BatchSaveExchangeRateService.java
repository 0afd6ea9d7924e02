/*
 * Batch web API that validates a list of exchange-rate rows under "datas" and saves each valid row
 * as a new bd_exrate_tree record. For each row the loop first resolves the rate table and both
 * currencies by number. It then requires exactly one of the direct or indirect rate and derives
 * the other as its reciprocal, and parses the dates. Depending on the bd_exrate_config flag and
 * the table's own expiry flag, it checks for duplicate or overlapping records before calling the
 * save operation. A row that fails any check gets an entry holding its index and message and is
 * skipped; saved rows get no entry, and the response reports the counts together with those
 * entries.
 */
package kd.bos.inte.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class BatchSaveExchangeRateService implements IBillWebApiPlugin {

    private static final Log logger = LogFactory.getLog(BatchSaveExchangeRateService.class);

    /**
     * Keys read from each incoming row map; the expiry date key is the literal "expiryDate"
     * further down, not one of these constants.
     */
    private static final String EXCHANGE_RATE_TABLE_CODE = "exchangeRateTableCode";
    private static final String ORIGINAL_CURRENCY_CODE = "originalCurrencyCode";
    private static final String TARGET_CURRENCY_CODE = "targetCurrencyCode";
    private static final String CONVERSION_DATE = "conversionDate";
    private static final String DIRECT_RATE = "directRate";
    private static final String INDIRECT_RATE = "indirectRate";
    /**
     * Key under which a row's failure message is returned, spelled as the callers receive it.
     */
    private static final String MSEEAGE = "mseeage";
    private static final String BD_EXRATE_TREE = "bd_exrate_tree";
    private static final String EFFECTDATE = "effectdate";

    /**
     * Used as a field name on three entities: the config record, the rate table and the saved rate
     * record.
     */
    public static final String EXPIRYDATE = "expirydate";
    public static final String BD_EXRATE_CONFIG = "bd_exrate_config";
    public static final String BD_EXRATETABLE = "bd_exratetable";
    private static final String EXCTABLE = "exctable";
    private static final String ORGCUR = "orgcur";
    private static final String CUR = "cur";

    /**
     * Checks the four required keys in a fixed order and returns the localized message for the
     * first one that is empty, so a row missing several fields reports only the earliest. Rates
     * and expiry date are not checked here.
     */
    private static String checkNull(Map<String, Object> map) {
        if (ObjectUtils.isEmpty(map.get(EXCHANGE_RATE_TABLE_CODE))) {
            return ResManager.loadKDString("汇率表编码不能为空，请输入。",
                    "BatchSaveExchangeRateService_0", "bos-mservice-int");
        } else if (ObjectUtils.isEmpty(map.get(ORIGINAL_CURRENCY_CODE))) {
            return ResManager.loadKDString("原币编码不能为空，请输入。",
                    "BatchSaveExchangeRateService_1", "bos-mservice-int");
        } else if (ObjectUtils.isEmpty(map.get(TARGET_CURRENCY_CODE))) {
            return ResManager.loadKDString("目标币编码不能为空，请输入。",
                    "BatchSaveExchangeRateService_2", "bos-mservice-int");
        } else if (ObjectUtils.isEmpty(map.get(CONVERSION_DATE))) {
            return ResManager.loadKDString("生效日期不能为空，请输入。",
                    "BatchSaveExchangeRateService_3", "bos-mservice-int");
        } else {
            // An empty string means every required field is present; the caller tests isEmpty on
            // the result.
            return "";
        }
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {

        // Only a missing "datas" is rejected here; a value that is not an ArrayList fails the cast
        // below and is reported through the outer catch as an exception result.
        if (params.get("datas") == null) {
            return ApiResult.fail(ResManager.loadKDString("参数不能为空。",
                    "BatchSaveExchangeRateService_4", "bos-mservice-int"));
        }

        try {
            Map<String, Object> dataMap = new HashMap<>();
            // Holds only failure entries, one per failed row, so the counts at the end are derived
            // from its size.
            List<Map<String, Object>> returnData = new ArrayList<>(10);
            ORM orm = ORM.create();

            @SuppressWarnings("unchecked")
            List<Map<String, Object>> lists = (ArrayList<Map<String, Object>>) params.get("datas");

            for (int i = 0; i < lists.size(); i++) {

                Map<String, Object> returnDataMap = new HashMap<>(10);
                // A fresh record per row, so fields set for an earlier row never carry over to the
                // next.
                DynamicObject exrateObj = createNewDynamicObject(orm);
                Map<String, Object> map = lists.get(i);
                // Zero-based position in the request list, letting the caller match each failure
                // entry to its input row.
                returnDataMap.put("dindex", i);

                if (!checkNull(map).isEmpty()) {
                    returnDataMap.put(MSEEAGE, checkNull(map));
                    returnData.add(returnDataMap);
                    continue;
                }

                // These casts assume String values; any other type throws ClassCastException and
                // ends the whole batch in the outer catch, not just this row.
                String exchangeRateTableCode = (String) map.get(EXCHANGE_RATE_TABLE_CODE);
                String sourceCurCode = (String) map.get(ORIGINAL_CURRENCY_CODE);
                String targetCurCode = (String) map.get(TARGET_CURRENCY_CODE);
                String conversionDate = (String) map.get(CONVERSION_DATE);
                String expiryDate = (String) map.get("expiryDate");
                BigDecimal directRate = null;
                BigDecimal indirectRate = null;

                // Only BigDecimal and Integer are accepted; a Long, Double or String leaves the
                // rate null. If both rates end up null, the row fails with the "enter a rate"
                // message.
                if (map.get(DIRECT_RATE) instanceof BigDecimal) {
                    directRate = (BigDecimal) map.get(DIRECT_RATE);
                } else if (map.get(DIRECT_RATE) instanceof Integer) {
                    directRate = new BigDecimal((Integer) map.get(DIRECT_RATE));
                }

                if (map.get(INDIRECT_RATE) instanceof BigDecimal) {
                    indirectRate = (BigDecimal) map.get(INDIRECT_RATE);
                } else if (map.get(INDIRECT_RATE) instanceof Integer) {
                    indirectRate = new BigDecimal((Integer) map.get(INDIRECT_RATE));
                }

                // The rate table is resolved by number through the cache; a miss fails the row
                // before any currency lookup.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(BD_EXRATETABLE,
                        "id,number", new QFilter[] { new QFilter("number", "=", exchangeRateTableCode) });
                if (dynamicObject != null) {
                    exrateObj.set(EXCTABLE, dynamicObject);
                } else {
                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("汇率表编码不存在。",
                            "BatchSaveExchangeRateService_5", "bos-mservice-int"));
                    returnData.add(returnDataMap);
                    continue;
                }

                DynamicObject sourceCurrency = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", "id",
                        new QFilter[] { new QFilter("number", "in", sourceCurCode) });
                if (sourceCurrency != null) {
                    exrateObj.set(ORGCUR, sourceCurrency);

                } else {
                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("原币编码不存在。",
                            "BatchSaveExchangeRateService_6", "bos-mservice-int"));
                    returnData.add(returnDataMap);
                    continue;
                }

                DynamicObject targetCurrency = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", "",
                        new QFilter[] { new QFilter("number", "=", targetCurCode) });
                if (targetCurrency != null) {
                    exrateObj.set(CUR, targetCurrency);

                } else {
                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("目标币编码不存在。",
                            "BatchSaveExchangeRateService_7", "bos-mservice-int"));
                    returnData.add(returnDataMap);
                    continue;
                }

                // 直接、间接汇率至少输入一项
                if (directRate == null && indirectRate == null) {
                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("请输入直接汇率或间接汇率。",
                            "BatchSaveExchangeRateService_8", "bos-mservice-int"));
                    returnData.add(returnDataMap);
                    continue;
                }
                // 直接汇率、间接汇率只允许输入一项
                if (directRate != null && indirectRate != null) {
                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("直接汇率和间接汇率不能同时输入，请修改。",
                            "BatchSaveExchangeRateService_9", "bos-mservice-int"));
                    returnData.add(returnDataMap);
                    continue;
                }
                // The same-currency test comes first, so when source equals target any value other
                // than 1 (even a negative one) gets the "must be 1" message. The indirect rate is
                // 1 divided by the direct rate at scale 10, half up; for example 7.2 gives
                // 0.1388888889.
                if (directRate != null) {
                    // 原币等于目标币时汇率只能为1；
                    if (sourceCurCode.equals(targetCurCode) && directRate.compareTo(BigDecimal.ONE) != 0) {
                        returnDataMap.put(MSEEAGE, ResManager.loadKDString("原币等于目标币时，直接汇率不为1。",
                                "BatchSaveExchangeRateService_10", "bos-mservice-int"));
                        returnData.add(returnDataMap);
                        continue;
                    }
                    // 直接汇率应大于0；
                    else if (directRate.compareTo(BigDecimal.ZERO) <= 0) {
                        returnDataMap.put(MSEEAGE, ResManager.loadKDString("直接汇率必须大于0。",
                                "BatchSaveExchangeRateService_11", "bos-mservice-int"));
                        returnData.add(returnDataMap);
                        continue;
                    }
                    exrateObj.set("excval", directRate);
                    exrateObj.set("indirectexrate", BigDecimal.ONE.divide(directRate, 10, BigDecimal.ROUND_HALF_UP));
                }
                // Mirror of the direct branch: the indirect rate is stored as given, and the
                // direct rate is derived from it. For example 0.5 gives 2.0000000000.
                if (indirectRate != null) {
                    // 原币等于目标币时汇率=1；
                    if (sourceCurCode.equals(targetCurCode) && indirectRate.compareTo(BigDecimal.ONE) != 0) {
                        returnDataMap.put(MSEEAGE, ResManager.loadKDString("原币等于目标币时，间接汇率应为1，请修改。",
                                "BatchSaveExchangeRateService_12", "bos-mservice-int"));
                        returnData.add(returnDataMap);
                        continue;
                    }
                    // 间接汇率<=0
                    else if (indirectRate.compareTo(BigDecimal.ZERO) <= 0) {
                        returnDataMap.put(MSEEAGE, ResManager.loadKDString("间接汇率不能小于等于0。",
                                "BatchSaveExchangeRateService_13", "bos-mservice-int"));
                        returnData.add(returnDataMap);
                        continue;
                    }
                    exrateObj.set("indirectexrate", indirectRate);
                    exrateObj.set("excval", BigDecimal.ONE.divide(indirectRate, 10, BigDecimal.ROUND_HALF_UP));
                }

                try {
                    // SimpleDateFormat is lenient by default, so out-of-range month or day values
                    // roll over instead of failing, and text after a valid date prefix is ignored.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    exrateObj.set(EFFECTDATE, sdf.parse(conversionDate));
                } catch (ParseException e) {
                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("生效日期格式错误，请检查。",
                            "BatchSaveExchangeRateService_14", "bos-mservice-int"));
                    returnData.add(returnDataMap);
                    continue;
                }

                // 汇率维护类型兼容
                DynamicObject[] exRateConfig = BusinessDataServiceHelper.load(BD_EXRATE_CONFIG, "id,expirydate", new QFilter[0]);
                if(exRateConfig != null && exRateConfig.length == 1) {
                    // Global switch: when it is off, the else branch applies the exact-date
                    // duplicate check and ignores any expiry date sent.
                    boolean isBigOpen = exRateConfig[0].getBoolean(EXPIRYDATE);
                    if(isBigOpen) {
                        // The table is reloaded here without the cache to read its own expiry
                        // flag. If the entity has no such property, no duplicate check runs for
                        // this row.
                        DynamicObject tableObj = BusinessDataServiceHelper.loadSingle(BD_EXRATETABLE, new QFilter("number", "=", exchangeRateTableCode).toArray());
                        boolean isContains = tableObj.containsProperty(EXPIRYDATE);
                        if(isContains) {
                            boolean isSmallOpen = tableObj.getBoolean(EXPIRYDATE);
                            if(isSmallOpen) {
                                // With the table's expiry flag on, an expiry date is mandatory and
                                // the duplicate rule becomes a date-range overlap test instead of
                                // an exact-date match.
                                if(StringUtils.isEmpty(expiryDate)) {
                                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("%s汇率表已启用失效日期，请输入失效日期。", "BatchSaveExchangeRateService_15", "bos-mservice-int", new Object[]{exchangeRateTableCode}));
                                    returnData.add(returnDataMap);
                                    continue;
                                }else {
                                    Date date = null;
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        date = sdf.parse(expiryDate);
                                        exrateObj.set(EXPIRYDATE, date);
                                        // The row fails only when the effective date is strictly
                                        // later than the expiry date; equal dates pass.
                                        if(exrateObj.get(EFFECTDATE) != null && date != null && ((Date)exrateObj.get(EFFECTDATE)).getTime() > date.getTime()) {
                                            returnDataMap.put(MSEEAGE, ResManager.loadKDString("生效日期大于失效日期，请修改。", "BatchSaveExchangeRateService_17", "bos-mservice-int"));
                                            returnData.add(returnDataMap);
                                            continue;
                                        }
                                    } catch (ParseException e) {
                                        returnDataMap.put(MSEEAGE, ResManager.loadKDString("失效日期格式错误，请检查。", "BatchSaveExchangeRateService_16", "bos-mservice-int"));
                                        returnData.add(returnDataMap);
                                        continue;
                                    }
                                    // Loads every existing record for the same table, source and
                                    // target currency, whatever its dates, then compares each
                                    // range against the new one.
                                    QFilter qFilter = new QFilter(EXCTABLE, "=", ((DynamicObject)exrateObj.get(EXCTABLE)).getPkValue());// 汇率表
                                    qFilter.and(ORGCUR, "=", ((DynamicObject)exrateObj.get(ORGCUR)).getPkValue());// 原币
                                    qFilter.and(CUR, "=", ((DynamicObject)exrateObj.get(CUR)).getPkValue());// 目标币
                                    DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(BD_EXRATE_TREE, "id,effectdate,expirydate", qFilter.toArray());
                                    boolean isOverlap = false;
                                    for(DynamicObject existingObj : dynamicObjects) {
                                        Date existingEffect = existingObj.getDate(EFFECTDATE);
                                        Date existingExpiry = existingObj.getDate(EXPIRYDATE);// 生效失效日期重合提示
                                        // An existing record with a null effective or expiry date
                                        // counts as overlapping, so it blocks any new range for
                                        // the same currency pair.
                                        boolean dateIsOverlap = dateIsOverlap((Date)exrateObj.get(EFFECTDATE), (Date)exrateObj.get(EXPIRYDATE), existingEffect, existingExpiry);
                                        if(dateIsOverlap) {
                                            String message = String.format(ResManager.loadKDString("“%1$s”/“%2$s”在生效期内的汇率已存在，请修改。", "BatchSaveExchangeRateService_18", "bos-mservice-int"), sourceCurCode, targetCurCode);
                                            returnDataMap.put(MSEEAGE, message);
                                            returnData.add(returnDataMap);
                                            isOverlap = true;
                                            break;
                                        }
                                    }
                                    // The break only leaves the inner loop, so this flag carries
                                    // the result out to skip the save.
                                    if(isOverlap) {
                                        continue;
                                    }else {
                                        exrateObj.set(EXPIRYDATE, date);
                                    }

                                }

                            }else {
                                // 树形
                                if(StringUtils.isNotEmpty(expiryDate)) {
                                    // With the table's expiry flag off, sending an expiry date is
                                    // an error rather than being ignored.
                                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("%s汇率表未启用失效日期，不能输入失效日期。", "BatchSaveExchangeRateService_19", "bos-mservice-int",new Object[]{exchangeRateTableCode}));
                                    returnData.add(returnDataMap);
                                    continue;
                                }
                                // Here duplicates are exact matches on table, both currencies and
                                // effective date; a different effective date for the same pair is
                                // allowed.
                                QFilter qFilter = new QFilter(ORGCUR, "=", ((DynamicObject)exrateObj.get(ORGCUR)).getPkValue());// 原币
                                qFilter.and(CUR, "=", ((DynamicObject)exrateObj.get(CUR)).getPkValue());// 目标币
                                qFilter.and(EFFECTDATE, "=", exrateObj.get(EFFECTDATE));// 生效日期
                                qFilter.and(EXCTABLE, "=", ((DynamicObject)exrateObj.get(EXCTABLE)).getPkValue());// 汇率表
                                DynamicObject[] load = BusinessDataServiceHelper.load(BD_EXRATE_TREE, "", qFilter.toArray());
                                if (load != null && load.length > 0) {
                                    returnDataMap.put(MSEEAGE, ResManager.loadKDString("“汇率表”、“原币”、“目标币”、“生效日期” 的组合值与其他表单重复，请至少修改一项。", "BatchSaveExchangeRateService_20", "bos-mservice-int"));
                                    returnData.add(returnDataMap);
                                    continue;
                                }
                            }
                        }
                    }else {
                        // Same exact-match duplicate check as the non-expiry table branch, used
                        // when the global switch is off.
                        QFilter qFilter = new QFilter(ORGCUR, "=", ((DynamicObject)exrateObj.get(ORGCUR)).getPkValue());// 原币
                        qFilter.and(CUR, "=", ((DynamicObject)exrateObj.get(CUR)).getPkValue());// 目标币
                        qFilter.and(EFFECTDATE, "=", exrateObj.get(EFFECTDATE));// 生效日期
                        qFilter.and(EXCTABLE, "=", ((DynamicObject)exrateObj.get(EXCTABLE)).getPkValue());// 汇率表
                        DynamicObject[] load = BusinessDataServiceHelper.load(BD_EXRATE_TREE, "", qFilter.toArray());
                        if (load != null && load.length > 0) {
                            returnDataMap.put(MSEEAGE, ResManager.loadKDString("“汇率表”、“原币”、“目标币”、“生效日期” 的组合值与其他表单重复，请至少修改一项。", "BatchSaveExchangeRateService_20", "bos-mservice-int"));
                            returnData.add(returnDataMap);
                            continue;
                        }
                    }

                }


                // Fixed values for every saved row, set only after all validation has passed.
                exrateObj.set("enable", "1");
                exrateObj.set("status", "C");
                exrateObj.set("createtime", new Date());

                // Each row is saved by its own operation call. A failed save adds the operation's
                // message as that row's failure entry; rows saved earlier are not affected.
                OperationResult result = OperationServiceHelper.executeOperate("save",
                        BD_EXRATE_TREE, new DynamicObject[] { exrateObj }, null);
                if (result.isSuccess() == false) {
                    returnDataMap.put(MSEEAGE, result.getMessage());
                    returnData.add(returnDataMap);
                }

            }

            // The success count is inferred rather than tallied: for example 5 rows with 2 failure
            // entries report successCount 3.
            dataMap.put("count", lists.size());
            dataMap.put("successCount", lists.size() - returnData.size());
            dataMap.put("failCount", returnData.size());
            dataMap.put("info", returnData);

            return ApiResult.success(dataMap);

        } catch (Exception e) {
            // Any exception aborts the rest of the batch and returns an exception result without
            // the per-row entries collected so far.
            logger.error("batchSave exrate failed.", e);
            return ApiResult.ex(e);
        }
    }
    /**
     * Treats both ranges as closed at both ends. Only a strict gap separates them, so a range
     * ending at the same instant another starts still counts as overlapping.
     */
    private boolean dateIsOverlap(Date startDate1, Date endDate1, Date startDate2, Date endDate2) {
        // 处理可能的null值，简单认为如果任一日期为null则视为重合
        if (startDate1 == null || endDate1 == null || startDate2 == null || endDate2 == null) {
            return true;
        }

        // 第一种不重合情况：第一个时间段结束日期早于第二个时间段开始日期
        if (endDate1.getTime() < startDate2.getTime()) {
            return false;
        }

        // 第二种不重合情况：第一个时间段开始日期晚于第二个时间段结束日期
        if (startDate1.getTime() > endDate2.getTime()) {
            return false;
        }

        // 排除所有不重合情况后，即为重合
        return true;
    }
    /**
     * Creates a blank bd_exrate_tree record for the row to fill before saving.
     */
    private static DynamicObject createNewDynamicObject(ORM orm) {
        return orm.newDynamicObject(BD_EXRATE_TREE);
    }

}
