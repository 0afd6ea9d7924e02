/*
 * Pairs each execution outcome with a four-digit string code and a message, which the API services
 * pass to CustomApiResult.fail. 0000 means success and 9999 is the catch-all failure.
 */
package kd.bos.inte.service.tc.frm.common.enums;

public enum ExecuteStateEnum {

    EXECUTION_SUCCESS("0000", "Execution successful."),

    /**
     * Codes from 1001 upward each name one specific failure.
     */
    REQUEST_NULL("1001", "RequestParam is null."),

    RESOURCE_NULL("1002", "ResourceEntities size is 0."),

    PROCESSOR_ISNULL("1003", "Processor is not founded."),

    BIZAPP_ISNULL("1004", "Bizapp number is wrong."),

    WORDENTITIES_ISEMPTY("1005","applyWordEntities is empty."),

    EXECUTION_FAIL("9999", "Execution failed");

    private final String code;

    private final String description;

    ExecuteStateEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
