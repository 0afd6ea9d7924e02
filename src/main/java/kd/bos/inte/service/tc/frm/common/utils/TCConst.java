/*
 * Holds shared constants: a default map capacity and string identifiers used by the framework.
 */
package kd.bos.inte.service.tc.frm.common.utils;

public class TCConst {

    // hashmap 默认大小
    public static final int DEFAULT_CAPACITY = 16;

    /**
     * Each identifier ends in _frm except the bizapp list key.
     */
    public static String INTE_PROCESS_CONFIG = "inte_processorconfig_frm";
    public static String INTE_RESOURCESCOPE = "inte_resourcescope_frm";
    public static String INTE_DATAETYPE = "inte_datatype_frm";
    public static String INTE_WORDTYPE = "inte_wordtype_frm";
    public static String BOS_DEVP_BIZAPPLIST = "bos_devp_bizapplist";
}
