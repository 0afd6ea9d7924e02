/*
 * Serves a POST endpoint that collects design-time app info for each requested cloud and adds each
 * app's inheritance path. It calls BizAppService.getAppsDesigntimeInfo through the dev portal
 * dispatcher once per cloud and tags each returned app with its cloud id. It then loads
 * bos_devportal_bizapp records for all collected ids to attach inheritPath. Any exception becomes
 * a failure result with a localized message.
 */
package kd.bos.inte.service.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.util.DevportalDispatchServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 获取app设计时应用信息
 *
 */
@ApiController(value = "tc", desc = "get design time app info api")
public class GetDesignTimeAppInfoApi implements Serializable {

    private static final long serialVersionUID = -4353700007242012879L;

    /**
     * 需要查询的云
     */
    private static final int CLOUD_ID_PARAM_INDEX = 0;
    /**
     * Slots in the four-element argument array passed to the remote service. Slot 0 holds the
     * cloud id and is rewritten on each loop pass.
     */
    private static final int ONLY_ORIGINAL_PARAM_INDEX = 1;
    private static final int ONLY_VISIBLE_PARAM_INDEX = 2;
    private static final int ONLY_ACTIVE_PARAM_INDEX = 3;

    /**
     * Transient, so it is null after deserialization; the endpoint recreates it before logging.
     */
    private transient Log logger = LogFactory.getLog(this.getClass());

    @SuppressWarnings({"unchecked", "rawtypes"})
    @ApiPostMapping("getDesigntimeAppInfoV2")
    public CustomApiResult<List<Object>> getDesigntimeAppInfoV2(@ApiParam("cloudID") List<String> cloudIds,
                                                                @ApiParam("onlyOriginal") boolean onlyOriginal,
                                                                @ApiParam("onlyVisible") boolean onlyVisible,
                                                                @ApiParam("onlyActive") boolean onlyActive) {
        if (this.logger == null) {
            this.logger = LogFactory.getLog(this.getClass());
        }
        this.logger.info("获取包含继承关系的应用信息需要查询的云：" + cloudIds);

        // A null or empty cloud list returns success with null data and makes no remote call.
        if (CollectionUtil.isEmpty(cloudIds)) {
            return CustomApiResult.success(null);
        }

        try {
            // 与BizAppService#getAppsDesigntimeInfo参数一致，其数组长度为4
            Object[] params = new Object[4];
            // The three flags are the same for every cloud, so they are set once outside the loop.
            params[ONLY_ORIGINAL_PARAM_INDEX] = onlyOriginal;
            params[ONLY_VISIBLE_PARAM_INDEX] = onlyVisible;
            params[ONLY_ACTIVE_PARAM_INDEX] = onlyActive;

            // Keyed by app id, so an app returned for two clouds is kept once, tagged with the
            // later cloud in request order.
            Map<String, JSONObject> appIdObjMap = new HashMap<>(16);
            for (String cloudId : cloudIds) {
                params[CLOUD_ID_PARAM_INDEX] = cloudId;
                List<Object> appInfos = (List<Object>) DevportalDispatchServiceHelper
                        .invokeBOSService("BizAppService", "getAppsDesigntimeInfo", params);
                for (Object appInfo : appInfos) {
                    JSONObject appObj = (JSONObject) appInfo;
                    // Mutates the returned JSON object in place, adding the cloud it was fetched
                    // for.
                    appObj.put("cloudId", cloudId);
                    appIdObjMap.put(appObj.getString("id"), appObj);
                }
            }

            // 查询继承目录
            DynamicObject[] bizApps = BusinessDataServiceHelper.load("bos_devportal_bizapp", "inheritPath",
                    new QFilter("id", "in", appIdObjMap.keySet()).toArray());
            for (DynamicObject bizApp : bizApps) {
                String bizAppId = bizApp.getString("id");
                JSONObject appObj = appIdObjMap.get(bizAppId);
                // Loaded records whose id matches no collected app are skipped.
                if (appObj != null) {
                    appObj.put("inheritPath", bizApp.getString("inheritPath"));
                }
            }

            // Result order follows HashMap iteration, not request or service order.
            return CustomApiResult.success((new ArrayList<>(appIdObjMap.values())));
        } catch (Exception e) {
            // Exceptions from the remote call, the casts or the load all end here and return an
            // ERROR status.
            this.logger.error("获取包含继承关系的应用信息失败，异常信息" + e.getMessage(), e);
            return CustomApiResult.fail(ApiErrorCode.ERROR.getStatusCode(),
                    ResManager.loadKDString("获取包含继承关系的应用信息失败。", "GetDesignTimeAppInfoApi_0",
                            "bos-mservice-int", new Object[0]));
        }
    }
}
