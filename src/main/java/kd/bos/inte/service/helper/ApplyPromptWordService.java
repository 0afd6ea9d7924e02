/*
 * Applies or reverts per-project prompt-word translation terms in the base database, then
 * invalidates the prompt-word cache. Both public methods take a map whose "deleteParams" rows hold
 * project number, resource id and locale id. For replace, its "insertParams" rows hold pk id,
 * resource id, locale id, translation and project number. The writes run inside one required
 * transaction, and clearCache runs only after that transaction closes.
 */
package kd.bos.inte.service.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.cache.PromptWordCacheNew;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ApplyPromptWordService {

    private static final Log logger = LogFactory.getLog(ApplyPromptWordService.class);

    /**
     * Map key for the delete rows; each row's values must follow the placeholder order: project
     * number, resource id, locale id.
     */
    private static final String DELETE_PARAMS = "deleteParams";

    /**
     * Map key for the insert rows; each row's five values follow the column order of the insert
     * statement.
     */
    private static final String INSERT_PARAMS = "insertParams";

    public void replacePromptWord(Map<String, List<Object[]>> resTermMap) {
        if (resTermMap == null || resTermMap.size() == 0) {
            return;
        }
        List<Object[]> deleteParams = resTermMap.get(DELETE_PARAMS);
        List<Object[]> insertParams = resTermMap.get(INSERT_PARAMS);
        String deleteSql = "DELETE FROM t_int_promptwordtran_term WHERE fprojectnumber = ? AND fresid = ? AND flocaleid = ?";
        String insertSql = "INSERT INTO t_int_promptwordtran_term (fpkid, fresid, flocaleid, ftranslation, fprojectnumber) VALUES (?, ?, ?, ?, ?)";
        // 事务管理，关闭时提交事务
        try (TXHandle txHandle = TX.beginRequired()) {
            try {
                // 删除
                DB.executeBatch(DBRoute.base, deleteSql, deleteParams);
                // 新增
                DB.executeBatch(DBRoute.base, insertSql, insertParams);
            } catch (Exception e) {
                // Marking the rollback before rethrowing keeps the handle's close from committing
                // the deletes when the inserts fail.
                txHandle.markRollback();
                throw e;
            }
        }
        // Cache clearing comes after the transaction has closed, so a reload reads the committed
        // rows; an exception from either batch skips it.
        clearCache(deleteParams);
    }

    public void revertPromptWord(Map<String, List<Object[]>> resTermMap) {
        if (resTermMap == null || resTermMap.size() == 0) {
            return;
        }
        List<Object[]> deleteParams = resTermMap.get(DELETE_PARAMS);
        String deleteSql = "DELETE FROM t_int_promptwordtran_term WHERE fprojectnumber = ? AND fresid = ? AND flocaleid = ?";
        // 事务管理，关闭时提交事务
        try (TXHandle txHandle = TX.beginRequired()) {
            // 删除
            DB.executeBatch(DBRoute.base, deleteSql, deleteParams);
        }
        clearCache(deleteParams);
    }

    private void clearCache(List<Object[]> deleteParams) {
        logger.info("ApplyPromptWordService instanceId: " + Instance.getInstanceId());
        PromptWordCacheNew promptWordCacheNew = new PromptWordCacheNew();
        // A failed full removal is only logged, and the per-project key removal below still runs.
        boolean removeAll = promptWordCacheNew.removeAll();
        if (!removeAll) {
            logger.error("应用成功，缓存异常可能无法加载提示语重命名");
        }
        // The set drops duplicate project numbers taken from the first column of each delete row,
        // so three rows for project "P1" in different locales yield one key removal.
        Set<String> projectNums = new HashSet<>(16);
        deleteParams.forEach(e -> {
            projectNums.add(e[0].toString());
        });
        promptWordCacheNew.removeProjectKey(projectNums);
    }
}
