/*
 * Two length specifications, each carrying the code that desc() returns: "0" for SHORTFIELD, which
 * is the AddressConfigStruct default, and "1" for LONGFIELD.
 */
package kd.bos.inte.api.address;

/**
 * 地址标准字段的长度规格
 */
public enum AddressFieldLengthEnum {

    SHORTFIELD("0"),

    LONGFIELD("1");

    private final String desc;

    AddressFieldLengthEnum(String desc) {
        this.desc = desc;
    }

    /**
     * 存入 t_cts_addrconfigstruct.flengthspec 的值
     */
    public String desc() {
        return desc;
    }
}
