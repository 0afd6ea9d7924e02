/*
 * Gives an open API client, for each requested app ID, the list of form numbers that make up that
 * app's pages, tagged by page type. doCustomService reads the ID list, which is either a plain
 * list or a gzip-compressed JSON string when isEncrypt is "true". It runs one database query that
 * collects the card form numbers per app. It then calls generateFormMap once per ID to add the
 * app's main form, menu forms and card forms to a shared result map. The result is compressed the
 * same way if the request was.
 */
package kd.bos.inte.service;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class MultiLangGetAppMainFormDataApiService implements IBillWebApiPlugin {
    private static final String FORM_NUM = "formNum";
    private static final String TYPE = "type";
    private static final String UTF_8 = "UTF-8";
    private static final int INITIAL_CAPACITY = 16;
    public static final String APP_IDS = "appIds";
    private Log logger = LogFactory.getLog(MultiLangGetAppMainFormDataApiService.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            // String.valueOf turns a missing flag into "null", which parses as false, so only a
            // "true" value (any case) turns on compressed input and output.
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));
            if(params.get(APP_IDS) == null || StringUtils.isBlank(params.get(APP_IDS).toString())) {
                return ApiResult.fail("[appIds] is null.");
            }
            List<String> appIdList;
            if(isEncrypt) {
                appIdList = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get(APP_IDS).toString(), UTF_8), List.class);
            }
            else {
                appIdList = (List<String>)params.get(APP_IDS);
            }
            if(appIdList.isEmpty()) {
                return ApiResult.fail("[appIds] is empty.");
            }
            Map<String, List<Map<String, String>>> data = new HashMap<>(INITIAL_CAPACITY);
            // Builds one JDBC placeholder per ID for the IN clause, e.g. three IDs give "?,?,?",
            // so the IDs are bound as parameters rather than joined into the SQL.
            String param = String.join(",", Collections.nCopies(appIdList.size(), "?"));
            // The doubled %% survives String.format as a single %, giving a LIKE pattern that
            // keeps only card configs containing cardformnum; page rows with no matching card are
            // dropped by that filter despite the left join.
            String sql = String.format("select page.fbizappid appid,card.fconfig config from t_bas_mainpagelayout page \n" +
                    "left join t_bas_cardconfig card on card.fmainpageid = page.fid\n" +
                    "where page.ftype = 'app' and card.fconfig like '%%cardformnum%%' and fbizappid in (%s)", param);
            Map<String, Set<String>> appId2CardFormNum = DB.query(DBRoute.basedata, sql, appIdList.toArray(new Object[0]),
                    (ResultSet rs) -> {
                        Map<String, Set<String>> map = new HashMap<>();
                        while (rs.next()) {
                            String appId = rs.getString("appid");
                            // The stored config is JavaScript-escaped, so it is unescaped before
                            // being parsed as JSON.
                            String config = StringEscapeUtils.unescapeJavaScript(rs.getString("config"));
                            try {
                                // The app's set is created before parsing, so an app whose configs
                                // all fail to parse or lack a card form number still maps to an
                                // empty set.
                                Set<String> formList = map.computeIfAbsent(appId, k -> new HashSet<>());
                                JSONObject jsonObject = JSONObject.parseObject(config);
                                String cardFormNum = jsonObject.getString("cardformnum");
                                if (StringUtils.isNotBlank(cardFormNum)) {
                                    formList.add(cardFormNum);
                                }
                            }
                            catch (Exception e) {
                                // A config that is not valid JSON is only logged, so one bad card
                                // row does not fail the whole request.
                                logger.info(
                                        "MultiLangGetAppMainFormDataApiService error, appId:" + appId + ", config: " + config);
                            }
                        }
                        return map;
                    });
            // Each requested ID is handled in request order, and a later duplicate ID overwrites
            // the earlier entry with the same content.
            for (String bizAppId : appIdList) {
                generateFormMap(data,appId2CardFormNum, bizAppId);
            }
            if(isEncrypt) {
                return ApiResult.success(GzipUtils.compress(SerializationUtils.toJsonString(data), UTF_8));
            }
            return ApiResult.success(data);
        }
        catch(Exception e) {
            return ApiResult.ex(e);
        }
    }

    private void generateFormMap(Map<String, List<Map<String, String>>> data, Map<String, Set<String>> appId2CardFormNum, String bizAppId) {
        List<Map<String, String>> formList = new ArrayList<>();
        // An app with no cached metadata is skipped and gets no key at all in the result, rather
        // than an empty list.
        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
        if(appMetadata == null) {
            return;
        }
        String formId = appMetadata.getAppElement().getMainFormNumber();
        List<AppMenuElement> menuElements = appMetadata.getAppMenus();
        Map<String, String> mainFormMap = new HashMap<>();
        mainFormMap.put(FORM_NUM, formId);
        mainFormMap.put(TYPE, "apppage");
        // The main form always comes first in the list, tagged apppage, even when its form number
        // is blank.
        formList.add(mainFormMap);
        // Tracks menu form numbers already added so each appears once, e.g. two menus opening the
        // same form yield one menupage entry; the main form is not in this set.
        Set<String> formSet = new HashSet<>(INITIAL_CAPACITY);
        //导航条所对应菜单列表
        for (AppMenuElement menuElement : menuElements) {
            String menuFormId = menuElement.getFormNumber();
            if (StringUtils.isNotBlank(menuFormId) && formSet.add(menuFormId)) {
                Map<String, String> menuFormMap = new HashMap<>();
                menuFormMap.put(FORM_NUM, menuFormId);
                menuFormMap.put(TYPE, "menupage");
                formList.add(menuFormMap);
            }
        }
        //卡片列表
        Set<String> cardFormNum = appId2CardFormNum.get(bizAppId);
        // Card forms come last, in HashSet order, which is not stable; a null set means the query
        // found no card rows for this app.
        if (CollectionUtils.isNotEmpty(cardFormNum)) {
            cardFormNum.forEach(v -> {
                Map<String, String> cardFormMap = new HashMap<>();
                cardFormMap.put(FORM_NUM, v);
                cardFormMap.put(TYPE, "cardpage");
                formList.add(cardFormMap);
            });
        }
        data.put(bizAppId, formList);
    }
}
