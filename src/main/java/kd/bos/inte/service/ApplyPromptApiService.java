/*
 * Replaces prompt-word translations in T_INT_PromptWordTran_L and then clears the prompt-word
 * cache. The data parameter, a plain map or a gzip-compressed JSON string, holds deleteParams and
 * saveParams, each a list of positional rows. The delete batch runs before the insert batch inside
 * one transaction, so existing rows for a resource and locale, and project when enabledProject is
 * true, are cleared before the new rows are written, and a failure in either batch rolls both
 * back.
 */
package kd.bos.inte.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;

public class ApplyPromptApiService implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try {
            Map<String, List<List<String>>> mapdata = new HashMap<>();
            String deleteSql =
                "Delete FROM T_INT_PromptWordTran_L where FResID = ? AND FLocaleID = ? ";
            String insertSql =
                "INSERT INTO T_INT_PromptWordTran_L ( FPKID, FResID, FLocaleID, FTranslation, FProjectNumber) VALUES (?, ?, ?, ?, ?)";
            // Parsed like isEncrypt: only a case-insensitive "true" turns it on, and a missing
            // value leaves it off.
            Boolean enableProject = Boolean.valueOf(String.valueOf(params.get("enabledProject")));
            Boolean isEncrypt = Boolean.valueOf(String.valueOf(params.get("isEncrypt")));
            //开启了隔离配置后，删除语句从TResIDFLocalID 改为  TResIDFLocalID FPROJECTNUMBER
            if (enableProject) {
                deleteSql =
                    "Delete FROM T_INT_PromptWordTran_L where FResID = ? AND FLocaleID = ? AND FPROJECTNUMBER = ? ";
            }
            if (isEncrypt) {
                mapdata = SerializationUtils.fromJsonString(
                    GzipUtils.uncompress(params.get("data").toString(), "utf-8"), Map.class);
            } else {
                mapdata = (Map<String, List<List<String>>>)params.get("data");
            }
            // If either list is missing, forEach below throws a NullPointerException, which the
            // outer catch returns as an exception result before anything is written.
            List<List<String>> deleteParamsList = mapdata.get("deleteParams");
            List<List<String>> saveParamsList = mapdata.get("saveParams");
            List<Object[]> deleteParams = new ArrayList<>();
            List<Object[]> saveParams = new ArrayList<>();
            Set<String> projectNums = new HashSet<>();
            //开启了隔离配置后，删除的时候需要插入第三个参数
            if (enableProject) {
                // Delete rows are positional: resource id, locale id and, only in project mode,
                // project number; extra elements are ignored.
                deleteParamsList.forEach(deleteParam -> {
                    deleteParams.add(new Object[] {deleteParam.get(0), deleteParam.get(1),
                        deleteParam.get(2)});
                });
            } else {
                deleteParamsList.forEach(deleteParam -> {
                    deleteParams.add(new Object[] {deleteParam.get(0), deleteParam.get(1)});
                });
            }

            // Save rows need five elements in insert column order: pkid, resource id, locale id,
            // translation, project number; the HashSet keeps each project number once for the
            // cache step.
            saveParamsList.forEach(saveParam -> {
                projectNums.add(saveParam.get(4));
                saveParams.add(new Object[] {saveParam.get(0), saveParam.get(1), saveParam.get(2),
                    saveParam.get(3), saveParam.get(4)});
            });
            try (TXHandle h = TX.required()) {
                try {
                    DB.executeBatch(DBRoute.basedata, deleteSql, deleteParams);
                    DB.executeBatch(DBRoute.basedata, insertSql, saveParams);
                } catch (Exception e) {
                    // Marking rollback before rethrowing undoes the delete batch as well, and the
                    // rethrown exception reaches the outer catch.
                    h.markRollback();
                    throw e;
                }
            }
            // 清除慢缓存
            PromptWordCacheNew promptWordCacheNew = new PromptWordCacheNew();
            boolean removeAll = promptWordCacheNew.removeAll();
            // The table changes are already committed at this point, so a cache failure gives a
            // fail result whose message still reports that the apply succeeded.
            if (!removeAll) {
                return ApiResult.fail(ResManager.loadKDString("应用成功。缓存异常，可能无法加载多语言。",
                    "ApplyPromptApiService_0", "bos-mservice-int", new Object[0]));
            }
            //只清除该隔离组织的缓存
            promptWordCacheNew.removeProjectKey(projectNums);
            return ApiResult.success(ResManager.loadKDString("应用成功", "ApplyPromptApiService_1",
                "bos-mservice-int", new Object[0]));
        } catch (Exception exp) {
            return ApiResult.ex(exp);
        }
    }

}
