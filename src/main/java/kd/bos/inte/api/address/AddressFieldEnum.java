/*
 * Lists the 27 standard address fields named by the structure and format rows. They are country,
 * six division levels, streets, house, building, floor, room, postcodes, PO box, five address
 * lines, detail and coordinates.
 */
package kd.bos.inte.api.address;

/**
 * 地址标准字段，名称的小写即预置字段编码
 */
public enum AddressFieldEnum {

    COUNTRYID,

    ADMINDIVISION1,

    ADMINDIVISION2,

    ADMINDIVISION3,

    ADMINDIVISION4,

    ADMINDIVISION5,

    ADMINDIVISION6,

    STREET1,

    STREET2,

    HOUSENUM,

    HOUSENUM2,

    BUILDING,

    FLOOR,

    ROOMNUM,

    POSTCODE1,

    POSTCODE2,

    POSTCODE3,

    POSTCODEEXT,

    POBOX,

    ADDRESS1,

    ADDRESS2,

    ADDRESS3,

    ADDRESS4,

    ADDRESS5,

    DETAIL,

    LATITUDE,

    LONGITUDE
}
