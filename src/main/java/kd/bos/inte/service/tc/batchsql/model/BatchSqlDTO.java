/*
 * Carries one table's job for a batch run. It holds the product, table and locale, the table's
 * current version record, and the highest older version record whose status is applied.
 */
package kd.bos.inte.service.tc.batchsql.model;

/**
 * 多语言批量执行DTO
 **/
public class BatchSqlDTO {


    private String productCode;



    private String tableName;

    private String localeId;

    VersionDTO curVer;

    /**
     * Stays null when no older applied version exists for the table.
     */
    VersionDTO lastVer;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public VersionDTO getCurVer() {
        return curVer;
    }

    public void setCurVer(VersionDTO curVer) {
        this.curVer = curVer;
    }

    public VersionDTO getLastVer() {
        return lastVer;
    }

    public void setLastVer(VersionDTO lastVer) {
        this.lastVer = lastVer;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }
}
