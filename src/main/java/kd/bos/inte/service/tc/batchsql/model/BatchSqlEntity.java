/*
 * Mutable record for one translated row in a multi-language batch script. It locates the row by
 * product, app, route key, table, locale and version, and identifies it in the main table by its
 * key column name and value. It also carries a status and maps column names to translated text.
 * Every field is null until set, except data, which starts as an empty HashMap. VersionDTO carries
 * the same locating fields plus cloud, without the ID, the key value or the translations.
 */
package kd.bos.inte.service.tc.batchsql.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 多语言批量脚本的一条译文记录
 **/
public class BatchSqlEntity {

    /**
     * Boxed, so it reads null until set.
     */
    private Long id;

    private String productCode;

    private String app;

    private String routeKey;

    private String tableName;

    private String localeId;

    private String version;

    /**
     * 主表主键名
     */
    private String dataKey;

    /**
     * 主表主键值
     */
    private String dataId;

    private String status;

    /**
     * 字段名 -> 译文
     */
    private Map<String, Object> data = new HashMap<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the live map, so entries put through the getter change this record; setData keeps
     * the given map by reference. Example: dataKey "fid" with dataId "100" and data {"fname":
     * "Name"} points at one row and one translated column.
     */
    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
