/*
 * Reads column metadata for one table through a database route. It can return the column names, or
 * a map from lowercase name to data type in column order. For a table whose name ends in "_l" it
 * returns the single primary key of the table with that suffix removed. Empty metadata yields an
 * empty list or map, while an unusable table name or primary key raises a KDException with error
 * code 9999.
 */
package kd.bos.inte.service.tc.batchsql.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 获取表字段工具类
 */
public class TableDefineUtil {

	/**
	 * 获取表字段名
	 *
	 * @param routeKey  表所在路由
	 * @param tableName 表名
	 * @return 字段List
	 */
	public static List<String> getFieldNames(String routeKey, String tableName) {
		List<String> fieldNames = new ArrayList<>(5);
		List<FieldInfo> fieldInfo = DB.getFieldInfo(DBRoute.of(routeKey), tableName);
		if (CollectionUtils.isEmpty(fieldInfo)) {
			return fieldNames;
		}
		// Names keep the case the metadata returns; only the map built below lowercases them.
		fieldNames = fieldInfo.stream().map(FieldInfo::getFieldName).collect(Collectors.toList());
		return fieldNames;
	}

	/**
	 * 字段名及类型获取
	 */
	public static Map<String, String> getFieldNameAndTypes(String routeKey, String tableName) {
		Map<String, String> fieldMap = new LinkedHashMap<>(10);
		List<FieldInfo> fieldInfo = DB.getFieldInfo(DBRoute.of(routeKey), tableName);
		if (CollectionUtils.isEmpty(fieldInfo)) {
			return fieldMap;
		}
		// Keys are lowercased, so two columns such as "FID" and "fid" collapse into one entry. The
		// later type wins, and the entry stays where the first one was inserted.
		fieldMap = fieldInfo.stream()
				.collect(Collectors.toMap(data -> data.getFieldName().toLowerCase(Locale.ROOT), FieldInfo::getDataType,
						(o1, o2) -> o2, LinkedHashMap::new));
		return fieldMap;
	}

	/**
	 * The parameter order here is table name first, then route key, which is the reverse of the
	 * other two methods.
	 */
	public static String getMainTablePrimaryKeys(String tableName, String routeKey) {
		if (!tableName.endsWith("_l")) {
			throw new KDException(new ErrorCode("9999",
					ResManager.loadKDString("不能识别多语言表，路由：%1$s ，表名：%2$s。", "TableDefineUtil_1",
							"bos-mservice-int", new Object[0])),
					new Object[] { routeKey, tableName });
		}
		// After the endsWith check the last "_l" is always the suffix, so "t_bd_unit_l" gives
		// "t_bd_unit" even if the name contains "_l" earlier.
		String mainTableName = tableName.substring(0, tableName.lastIndexOf("_l"));
		List<String> primaryKeys = DB.getPrimaryKeys(DBRoute.of(routeKey), mainTableName);
		if (CollectionUtils.isEmpty(primaryKeys)) {
			throw new KDException(new ErrorCode("9999",
					ResManager.loadKDString("多语言主表未设置主键，路由：%1$s ，表名：%2$s。", "TableDefineUtil_2",
							"bos-mservice-int", new Object[0])),
					new Object[] { routeKey, tableName });
		}
		// Composite keys are rejected, so exactly one key reaches the return below.
		if (primaryKeys.size() > 1) {
			throw new KDException(new ErrorCode("9999",
					ResManager.loadKDString("多语言主表不能使用联合主键，路由：%1$s ，表名：%2$s。", "TableDefineUtil_3",
							"bos-mservice-int", new Object[0])),
					new Object[] { routeKey, tableName });
		}
		return primaryKeys.get(0).toLowerCase(Locale.ROOT);
	}

}
