/*
 * Two states for a version record, each holding the lowercase text compared with a record's
 * status.
 */
package kd.bos.inte.service.tc.batchsql.enums;

public enum TCBatchSqlStatusEnum {

    UN_APPLY("un_apply"),
    APPLY("apply");


    private final String status;
    TCBatchSqlStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
