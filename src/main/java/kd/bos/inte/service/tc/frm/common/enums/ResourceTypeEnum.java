/*
 * Names four resource kinds as plain constants that hold no data.
 */
package kd.bos.inte.service.tc.frm.common.enums;

public enum ResourceTypeEnum {

    BACK_END,

    WEB_APP,

    MULTILANG_TABLE,

    CONFIG_FILE
}
