/*
 * Checks, for each primary-key value in the request's "data" map, whether the given table has a
 * row with that key and the requested locale. Each check runs a parameterized query on the
 * basedata route, entries whose row exists get an "exist" key, and the updated map is returned as
 * JSON.
 */
package kd.bos.inte.service;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.api.ApiResult;

/**
 * 检查多语言数据是否存在
 */
public class CheckDataExistApiService implements IBillWebApiPlugin {

	private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * Table and column names can't be bound as parameters and are concatenated into the SQL, so
	 * only names like "t_x1" pass; "a b" or "1a" throw.
	 */
	private static String checkIdentifier(String name) {
		if (name == null || !SQL_IDENTIFIER.matcher(name).matches()) {
			throw new IllegalArgumentException("Invalid identifier: " + name);
		}
		return name;
	}

	@Override
	public ApiResult doCustomService(Map<String, Object> params) {

		try {
			// 需要检测的数据信息
			Map<String, Map<String, String>> dataInfo = (Map<String, Map<String, String>>) params.get("data");
			String desLanNumber = params.get("desLanNumber").toString();
			String tableName = checkIdentifier(params.get("tableName").toString());
			for (Map.Entry<String, Map<String, String>> dataEntry : dataInfo.entrySet()) {
				String pkValue = dataEntry.getKey();
				String priKey = checkIdentifier(dataEntry.getValue().get("priKey"));
				StringBuilder selectSql = new StringBuilder();
				String whereSql = priKey + " = ? AND flocaleid = ? ";
				selectSql.append(" SELECT 1 FROM ").append(tableName).append(" WHERE ").append(whereSql);
				// The bind order, key value then language number, must match the two placeholders
				// in whereSql.
				Boolean exist = DB.query(DBRoute.basedata, selectSql.toString(), new Object[] { pkValue, desLanNumber },
						new ResultSetHandler<Boolean>() {
							@Override
							public Boolean handle(ResultSet rs) throws SQLException {
								boolean exist = false;
								while (rs.next()) {
									exist = true;
								}
								return exist;
							}
						});
				// Absent rows get no key, so callers test for the key's presence, not its value.
				if (exist) {
					dataEntry.getValue().put("exist", "");
				}
			}

			return ApiResult.success(SerializationUtils.toJsonString(dataInfo));
		} catch (Exception exp) {
			return ApiResult.ex(exp);
		}

	}
}
