/*
 * Reads lookup data straight from the database through the platform DB query helper: the distinct
 * values of one column of a table on a chosen route, and a map from each entity design number to
 * the number of the business app that owns it, read on the meta route. Each method runs one query
 * and collects the rows in a result handler. No state is kept between calls.
 */
package kd.bos.inte.service.tc.utils;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class InitDataConfigUtils {

    public static final String pkIdSql = "select distinct %s from %s";

    /**
     * 获取表所有数据库id
     *
     * @param multiTableName 表名
     * @param masterKey 主键名
     * @param routeKey 路由key
     * @return java.util.Set<java.lang.String>
     */
    public static Set<String> getAllTableMasterKey(String multiTableName, String masterKey, String routeKey) {
        // String.format puts masterKey in the first %s and multiTableName in the second, so
        // ("fid", "t_a") gives "select distinct fid from t_a". The route comes from
        // DBRoute.of(routeKey). A null column value becomes a null entry in the set.
        Set<String> pkIds = DB.query(DBRoute.of(routeKey), String.format(pkIdSql, masterKey, multiTableName),
            (ResultSet rs) -> {
                Set<String> ids = new HashSet<>(16);
                while (rs.next()) {
                    ids.add(rs.getString(1));
                }
                return ids;
            });
        return pkIds;
    }

    /**
     * 获取表单编码与所属应用编码的对应关系
     *
     * @return java.util.Map<java.lang.String, java.lang.String>
     */
    public static Map<String, String> getFormNumber2App() {
        String entitySql =
            "select e.fnumber,a.fnumber from t_meta_entitydesign e inner join t_meta_bizapp a on a.fid = e.fbizappid";
        Map<String, String> formNumber2App = DB.query(DBRoute.meta, entitySql, (resultSet) -> {
            Map<String, String> numbers = new HashMap<>(16);
            while (resultSet.next()) {
                // If one entity number appears on several rows, the app number from the last row
                // read replaces the earlier ones.
                numbers.put(resultSet.getString(1), resultSet.getString(2));
            }
            return numbers;
        });
        return formNumber2App;
    }

}
