/*
 * Selects which executor ExecuteFactory.createExecutor returns; the services shown use EXTRACT and
 * BUILD.
 */
package kd.bos.inte.service.tc.frm.common.enums;

public enum MatchStateEnum {

    EXTRACT,

    APPLY,

    BUILD
}
