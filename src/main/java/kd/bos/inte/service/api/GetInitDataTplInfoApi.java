/*
 * Builds a compressed JSON description of initial-data templates, grouped by application. It first
 * reads every initial-data record row into a lookup keyed by table name. It then walks every
 * initial-data config row, optionally restricted to the requested applications. For each config
 * row it merges the config columns into a copy of that table's record entry. The product type in
 * the result comes from the first config row.
 */
package kd.bos.inte.service.api;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

@ApiController(value = "tc", desc = "get initData tpl info api")
public class GetInitDataTplInfoApi implements Serializable {

    private static final long serialVersionUID = 3815618311652200267L;
    /**
     * Marked transient so the logger is left out of this class's Java serialization.
     */
    private transient Log logger = LogFactory.getLog(GetInitDataTplInfoApi.class);

    @ApiPostMapping("/getInitdataTplInfo")
    public CustomApiResult<Object> GetInitDataTplInfo(@ApiParam("appIds") String appIds) throws IOException {
        // An empty list means no filter: every application in the config table is returned.
        List<String> appIdList = new ArrayList<>(10);
        if (!StringUtils.isEmpty(appIds)) {
            // IDs are split on commas only, so "a, b" yields "a" and " b", and " b" will not match
            // an app number "b".
            appIdList = Arrays.asList(appIds.split(","));
        }

        // A null filter loads every record row.
        DynamicObject[] initDataRecord = BusinessDataServiceHelper.load("inte_initdata_record",
                "envconfig,producttype,tablename,masterids,masterids_tag,modifytime", null);

        Map<String, Map<String, Object>> table2Record = new HashMap<>(16);
        // If several record rows share a table name, the last one loaded replaces the earlier ones
        // in the map.
        for (DynamicObject dynamicObject : initDataRecord) {
            String tableName = dynamicObject.getString("tablename");
            String ids = dynamicObject.getString("masterids_tag");
            Map<String, Object> map = new HashMap<>();
            map.put("tableName", tableName);
            map.put("masterIds", ids.split(","));
            table2Record.put(tableName, map);
        }

        String productType = "";
        DynamicObject[] initDataConf = BusinessDataServiceHelper.load("inte_initdata_conf",
                "producttype,appnumber,tablename,pkname,fieldname,routekey,modifytime", null);
        // With no config rows the product type stays "" and the app list comes back empty.
        if (initDataConf.length > 0) {
            productType = initDataConf[0].getString("producttype");
        }
        Map<String, List<Map<String, Object>>> app2Config = new HashMap<>();
        for (DynamicObject dynamicObject : initDataConf) {
            String appNumber = dynamicObject.getString("appnumber");
            if (CollectionUtils.isNotEmpty(appIdList) && !appIdList.contains(appNumber)) {
                continue;
            }
            // The app entry is created before the table lookup, so an app whose tables all lack
            // record rows still appears, with an empty "tables" list.
            List<Map<String, Object>> tableConfig = app2Config.computeIfAbsent(appNumber, v -> new ArrayList<>());
            String tableName = dynamicObject.getString("tablename");
            Map<String, Object> config = table2Record.get(tableName);
            if (config == null) {
                logger.info("GetInitDataTplInfo:" + tableName + "在record表中无记录");
            } else {
                // The map is copied so that per-app config keys are not written into the shared
                // entry in table2Record. One table can appear under several apps, each with its
                // own routeKey, pkName and fieldName.
                config = new HashMap<>(config);
                config.put("routeKey", dynamicObject.getString("routekey"));
                config.put("pkName", dynamicObject.getString("pkname"));
                String columns = dynamicObject.getString("fieldname");
                config.put("fieldName", columns.split(","));
                tableConfig.add(config);
            }
        }
        List<Map<String, Object>> appConfigList = new ArrayList<>(10);
        app2Config.forEach((k, v) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("app", k);
            map.put("tables", v);
            appConfigList.add(map);
        });

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("productType", productType);
        resultMap.put("apps", appConfigList);
        // The result map is serialized to JSON, compressed with GzipUtils and wrapped in a success
        // result.
        return CustomApiResult.success(GzipUtils.compress(SerializationUtils.toJsonString(resultMap), "utf-8", false));
    }
}
