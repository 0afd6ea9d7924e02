/*
 * Mutable, all-String description of one version group of batch-script records: product, cloud,
 * app, route key, table, locale, key column name, version and status. Compared with BatchSqlEntity
 * it adds cloud and drops the record ID, key value and translation map, so one instance stands for
 * a group rather than a row. Every field reads null until set.
 */
package kd.bos.inte.service.tc.batchsql.model;

/**
 * 多语言批量脚本的版本信息（t_int_batchsql_record 按版本分组的一行）
 **/
public class VersionDTO {

    private String productCode;

    private String cloud;

    private String app;

    private String routeKey;

    private String tableName;

    private String localeId;

    /**
     * 主表主键名
     */
    private String dataKey;

    /**
     * version and status here describe the whole group, whereas BatchSqlEntity holds them per row.
     */
    private String version;

    private String status;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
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

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
