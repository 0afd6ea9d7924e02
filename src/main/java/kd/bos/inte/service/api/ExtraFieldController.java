/*
 * Serves a GET API that takes comma-separated app IDs and returns entity and field metadata for
 * those apps. App IDs are first kept only if AppMetadataCache resolves them. Their entity design
 * IDs are then read from the meta database and split into batches of 20, and each batch runs as a
 * task on a shared pool of 10 threads. The task results are merged into two lists, entityMapList
 * and fieldInfoList. Failures for an app, an entity or a whole batch are logged and skipped, so a
 * success result may be partial.
 */
package kd.bos.inte.service.api;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.print.service.util.FormApUtil;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

@ApiController(value = "glossary", desc = "extraField")
public class ExtraFieldController implements Serializable {
    
    private static final Log logger = LogFactory.getLog(ExtraFieldController.class);
    
    /**
     * The pool is static and shared by every request; once 10 batches are running, further batches
     * wait in its queue.
     */
    private static final ExecutorService executorService = ThreadPools.newExecutorService("extraFieldThreadPool", 10);

    @ApiGetMapping("extraField")
    public CustomApiResult<Map<String, Object>> extraField(
            @ApiParam(value = "appIds", required = true) String appIdListStr) {
        
        // An empty parameter still returns success, with both lists empty, rather than an error.
        if (StringUtils.isEmpty(appIdListStr)) {
            return CustomApiResult.success(extraAppList(new ArrayList<>()));
        }

        // The split does not trim, so "a, b" yields " b", which is then checked as an app ID
        // exactly as given.
        List<String> appIdList = Arrays.stream(appIdListStr.split(","))
                .collect(Collectors.toList());
        
        return CustomApiResult.success(extraAppList(appIdList));
    }

    private Map<String, Object> extraAppList(List<String> appIdList) {
        // Both lists go into the result map before any work is done, so every early return still
        // carries both keys.
        Map<String, Object> resultMap = new HashMap<>();
        List<Map<String, Object>> fieldInfoList = new ArrayList<>();
        List<Map<String, Object>> entityMapList = new ArrayList<>();
        resultMap.put("entityMapList", entityMapList);
        resultMap.put("fieldInfoList", fieldInfoList);
        List<String> validAppIdList = new ArrayList<>();
        // An ID is dropped when getAppInfo returns null or throws. Duplicate IDs are kept.
        for (String appId : appIdList) {
            try {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
                if (appInfo != null) {
                    validAppIdList.add(appId);
                }
            } catch (Exception e) {
                logger.error("获取应用信息失败:" + appId, e);
            }
        }

        if (validAppIdList.size() == 0) {
            return resultMap;
        }

        // For example, three valid IDs give "?,?,?", bound in the same order as validAppIdList.
        String placeholders = String.join(",", Collections.nCopies(validAppIdList.size(), "?"));
        // Only entity designs whose fisv equals the fixed literal or a single space are selected,
        // and the rows are collected as a list of fid values.
        List<String> entityIdList = DB.query(DBRoute.meta,
                "select fid from t_meta_entitydesign where (fisv = 'kingdee' or fisv = ' ') and fbizappid in ("
                        + placeholders + ")",
                validAppIdList.toArray(new Object[0]),
                rs -> {
                    List<String> idList = new ArrayList<>(10);
                    while (rs.next()) {
                        idList.add(rs.getString("fid"));
                    }
                    return idList;
                });
        if (entityIdList.size() == 0) {
            return resultMap;
        }

        int size = 20;
        // Lists.partition cuts the list into consecutive groups of at most 20; for example, 45 IDs
        // become groups of 20, 20 and 5, which means three tasks.
        List<List<String>> entityIdGroupList = Lists.partition(entityIdList, size);
        List<Future<Map<String, List<Map<String, Object>>>>> futureList = new ArrayList<>(10);
        for (List<String> entityIdGroup : entityIdGroupList) {
            futureList.add(executorService.submit(new ExtraEntityAndFieldInfoTask(entityIdGroup)));
        }

        // Futures are awaited in submission order, so merged entries follow batch order. get has
        // no timeout and blocks until its task ends. A failed batch is logged and adds nothing,
        // while the other batches are still merged.
        for (Future<Map<String, List<Map<String, Object>>>> future : futureList) {
            try {
                Map<String, List<Map<String, Object>>> result = future.get();
                fieldInfoList.addAll(result.get("fieldInfoList"));
                entityMapList.addAll(result.get("entityMapList"));
            } catch (Exception e) {
                logger.error("等待抽取字段信息任务返回结果报错", e);
            }
        }

        return resultMap;
    }

    /**
     * Processes one batch of entity IDs and returns a map with the same two keys as the outer
     * result.
     */
    private static class ExtraEntityAndFieldInfoTask
            implements Callable<Map<String, List<Map<String, Object>>>> {

        private List<String> entityIdList;

        public ExtraEntityAndFieldInfoTask(List<String> entityIdList) {
            this.entityIdList = entityIdList;
        }

        @Override
        public Map<String, List<Map<String, Object>>> call() throws Exception {
            Map<String, List<Map<String, Object>>> resultMap = new HashMap<>();
            List<Map<String, Object>> fieldInfoList = new ArrayList<>();
            List<Map<String, Object>> entityMapList = new ArrayList<>();
            resultMap.put("fieldInfoList", fieldInfoList);
            resultMap.put("entityMapList", entityMapList);
            // Each entity is handled on its own. A failed metadata read or app lookup skips that
            // entity through continue, so it adds nothing to either list.
            for (String entityId : entityIdList) {
                try {
                    EntityMetadata entityMeta = null;
                    String cloud = "";
                    try {
                        entityMeta = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
                    }catch(Exception e) {
                        logger.error("元数据读取报错：" + entityId, e);
                        continue;
                    }
                    try {
                        // The cloud ID comes from the entity's app. A null app info makes
                        // getCloudId throw, which is caught here and skips the entity.
                        cloud = AppMetadataCache.getAppInfo(entityMeta.getBizappId()).getCloudId();
                    }catch(Exception e) {
                        logger.error(entityId + "应用读取报错：" + entityMeta.getBizappId(), e);
                        continue;
                    }
                    // extraFieldInfo catches its own errors and then returns an empty list, so an
                    // entity whose fields fail still gets its entity map.
                    fieldInfoList.addAll(extraFieldInfo(cloud, entityMeta));
                    entityMapList.add(getEntityMap(entityMeta));
                } catch (Exception e) {
                    logger.error("抽取实体报错：" + entityId, e);
                }
            }
            return resultMap;
        }

        /**
         * Builds one map per item that is a Field; other items are ignored. Every map starts with
         * maxlength, precision and scale set to 0, and the type branch below may overwrite them.
         * Only the first matching instanceof branch applies.
         */
        private List<Map<String, Object>> extraFieldInfo(String cloud,
                EntityMetadata entityMeta) {
            List<Map<String, Object>> fieldInfoList = new ArrayList<>();
            try {
                String entityId = entityMeta.getId();
                // Masks are keyed by field key. Date-time, time and date-range fields look up
                // their own key and store "" when no mask is found.
                Map<String, String> maskMap = FormApUtil.dateFieldMaskMap(entityMeta.getKey());
                List<EntityItem<?>> itemList = entityMeta.getItems();
                for (EntityItem item : itemList) {
                    if (item instanceof Field) {
                        Field field = (Field) item;
                        Map<String, Object> fieldInfo = new HashMap<>(16);
                        fieldInfo.put("id", field.getId());
                        fieldInfo.put("fieldkey", field.getKey());
                        fieldInfo.put("fieldname", field.getName().getLocaleValue());
                        fieldInfo.put("databasefieldname", field.getFieldName());
                        fieldInfo.put("fieldtype", field.getClass().getSimpleName());
                        fieldInfo.put("entity", entityId);
                        fieldInfo.put("app", entityMeta.getBizappId());
                        fieldInfo.put("cloud", cloud);
                        fieldInfo.put("maxlength", 0);
                        fieldInfo.put("precision", 0);
                        fieldInfo.put("scale", 0);
                        if (field instanceof TextField) {
                            fieldInfo.put("maxlength", ((TextField) field).getMaxLength());
                        } else if (field instanceof MuliLangTextField) {
                            fieldInfo.put("isGl", ((MuliLangTextField) field).isGL());
                        } else if (field instanceof TelephoneField) {
                            fieldInfo.put("maxlength", ((TelephoneField) field).getMaxLength());
                        } else if (field instanceof EmailField) {
                            // Email fields get a fixed maxlength of 50 instead of a value read
                            // from the field.
                            fieldInfo.put("maxlength", 50);
                        } else if (field instanceof DateTimeField) {
                            fieldInfo.put("timeZoneTransType",
                                    ((DateTimeField) field).getTimeZoneTransType());
                            // funcType comes from the default-value design and is "" when the
                            // field has none.
                            fieldInfo.put("funcType",
                                    ((DateTimeField) field).getDefValueDesign() != null
                                            ? ((DateTimeField) field).getDefValueDesign()
                                                    .getFuncType()
                                            : "");
                            fieldInfo.put("regionType", ((DateTimeField) field).getRegionType());
                            fieldInfo.put("mask",
                                    maskMap.get(field.getKey()) != null ? maskMap.get(field.getKey()) : "");
                        } else if (field instanceof TimeField) {
                            fieldInfo.put("mask",
                                    maskMap.get(field.getKey()) != null ? maskMap.get(field.getKey()) : "");
                        } else if (field instanceof DateRangeField) {
                            fieldInfo.put("regionType", ((DateRangeField) field).getRegionType());
                            fieldInfo.put("mask",
                                    maskMap.get(field.getKey()) != null ? maskMap.get(field.getKey()) : "");
                        } else if (field instanceof DecimalField) {
                            DecimalField decimalField = (DecimalField) field;
                            // Decimal fields replace the zero defaults with their own precision
                            // and scale.
                            fieldInfo.put("precision", decimalField.getPrecision());
                            fieldInfo.put("scale", decimalField.getScale());
                        }
                        fieldInfoList.add(fieldInfo);
                    }
                }
                return fieldInfoList;
            } catch (Exception e) {
                logger.error("获取字段信息错误:" + entityMeta.getId(), e);
                // Any failure while reading items discards all field maps built so far for this
                // entity.
                return new ArrayList<>();
            }
        }

        /**
         * Returns the entity's ID, locale-resolved name, key and app ID.
         */
        private Map<String, Object> getEntityMap(EntityMetadata entityMeta) {
            Map<String, Object> entityMap = new HashMap<>();
            entityMap.put("id", entityMeta.getId());
            entityMap.put("name", entityMeta.getName().getLocaleValue());
            entityMap.put("key", entityMeta.getKey());
            entityMap.put("appid", entityMeta.getBizappId());
            return entityMap;
        }
    }

}
