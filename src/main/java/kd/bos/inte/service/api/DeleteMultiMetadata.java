/*
 * Deletes the localized form-design and entity-design rows for one locale and a list of form
 * numbers, as a bill web API plugin. The "number" parameter carries a gzip-compressed JSON list
 * and "lang" names the locale. Both deletes run in a single new transaction. Any exception,
 * whether in parsing or in SQL, is logged and turned into a failure result instead of being
 * thrown.
 */
package kd.bos.inte.service.api;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DeleteMultiMetadata implements IBillWebApiPlugin {
	public static final String LANG = "lang";
	public static final String BOS_MSERVICE_INT = "bos-mservice-int";
	private Log log = LogFactory.getLog(DeleteMultiMetadata.class);
	@SuppressWarnings("unchecked")
	@Override
	public ApiResult doCustomService(Map<String, Object> params){
		try {
			// The number list is decompressed as UTF-8 and then parsed as JSON. If "number" is
			// absent, toString throws, and the outer catch returns the generic failure result.
			List<String> billList = SerializationUtils.fromJsonString(GzipUtils.uncompress(params.get("number").toString(),"utf-8"), List.class);
			if(billList.size() == 0){
				return ApiResult.fail(ResManager.loadKDString("number参数异常。", "DeleteMultiMetadata_0", BOS_MSERVICE_INT, new Object[0]));
			}
			if(params.get(LANG) == null){
				return ApiResult.fail(ResManager.loadKDString("lang参数异常。", "DeleteMultiMetadata_1", BOS_MSERVICE_INT, new Object[0]));
			}
			String lang = params.get(LANG).toString();
			// The zh_CN locale is rejected, so its rows can never be removed through this
			// endpoint.
			if("zh_CN".equals(lang)){
				return ApiResult.fail(ResManager.loadKDString("不能删除zh_CN数据。", "DeleteMultiMetadata_2", BOS_MSERVICE_INT, new Object[0]));
			}
			// Builds one placeholder per number; for example, three numbers give "(?, ?, ?)". This
			// must run before lang is inserted, or there would be one placeholder too many.
			String numberStr = "(" + billList.stream().map(s -> "?").collect(Collectors.joining(", ")) + ")";
			// Prepending lang makes the argument array match the SQL order, with flocaleid first
			// and then the numbers, e.g. [lang, "n1", "n2", "n3"].
			billList.add(0, lang);
			// requiresNew gives both deletes their own transaction, so they commit or roll back
			// together regardless of any caller transaction.
			try (TXHandle handle = TX.requiresNew()){
				try {
					String delFormDesign = "DELETE FROM t_meta_formdesign_l WHERE flocaleid = ? AND fnumber in " + numberStr;
					String delEntityDesign = "DELETE FROM t_meta_entitydesign_l WHERE flocaleid = ? AND fnumber in " + numberStr;
					DB.execute(DBRoute.meta, delFormDesign, billList.toArray());
					DB.execute(DBRoute.meta, delEntityDesign, billList.toArray());
				}
				catch (Exception ex) {
					// Marking rollback before rethrowing means neither table keeps a partial
					// delete. The rethrown exception reaches the outer catch.
					handle.markRollback();
					throw ex;
				}
			}
			return ApiResult.success(ResManager.loadKDString("删除元数据成功。", "DeleteMultiMetadata_3", BOS_MSERVICE_INT, new Object[0]));
		} catch (Exception e) {
			log.error("删除元数据失败。{}", e.getMessage());
			return ApiResult.fail(ResManager.loadKDString("删除元数据失败。", "DeleteMultiMetadata_4", BOS_MSERVICE_INT, new Object[0]));
		}
	}
}
