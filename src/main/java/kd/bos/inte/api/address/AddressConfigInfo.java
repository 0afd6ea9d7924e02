/*
 * Serializable description of an address format, passed to IInteService.commitAddressConfig. It
 * holds a multi-language name, a number, flags for administrative divisions and for the default
 * format, a division level, and the IDs of the countries it applies to. It also holds two separate
 * lists of rows keyed by AddressFieldEnum: structure rows and format rows. Each format row carries
 * an AddressAttrReplace. The lists start empty and the getters return them live, so callers may
 * add rows directly; the setters replace them by reference.
 */
package kd.bos.inte.api.address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * 地址格式配置
 */
public class AddressConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 地址格式名称，多语言
     */
    private ILocaleString addressName;

    private String addressNumber;

    /**
     * 是否包含行政区划
     */
    private Boolean admindivison = Boolean.FALSE;

    /**
     * 是否默认地址格式
     */
    private Boolean defaultFormat = Boolean.FALSE;

    /**
     * 行政区划级次
     */
    private int level;

    /**
     * Country IDs the format applies to, empty until filled.
     */
    private List<Long> countryIds = new ArrayList<>();

    private List<AddressConfigStruct> addressConfigStructs = new ArrayList<>();

    private List<AddressConfigFormat> addressConfigFormats = new ArrayList<>();

    public ILocaleString getAddressName() {
        return addressName;
    }

    public void setAddressName(ILocaleString addressName) {
        this.addressName = addressName;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(String addressNumber) {
        this.addressNumber = addressNumber;
    }

    public Boolean getAdmindivison() {
        return admindivison;
    }

    public void setAdmindivison(Boolean admindivison) {
        this.admindivison = admindivison;
    }

    public Boolean getDefaultFormat() {
        return defaultFormat;
    }

    public void setDefaultFormat(Boolean defaultFormat) {
        this.defaultFormat = defaultFormat;
    }

    /**
     * level is a primitive int that reads 0 until set, while the two Boolean flags start as FALSE
     * but accept null.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Long> getCountryIds() {
        return countryIds;
    }

    public void setCountryIds(List<Long> countryIds) {
        this.countryIds = countryIds;
    }

    public List<AddressConfigStruct> getAddressConfigStructs() {
        return addressConfigStructs;
    }

    public void setAddressConfigStructs(List<AddressConfigStruct> addressConfigStructs) {
        this.addressConfigStructs = addressConfigStructs;
    }

    public List<AddressConfigFormat> getAddressConfigFormats() {
        return addressConfigFormats;
    }

    public void setAddressConfigFormats(List<AddressConfigFormat> addressConfigFormats) {
        this.addressConfigFormats = addressConfigFormats;
    }

    /**
     * 地址结构：标准字段是否显示、必填、独占行及长度
     */
    public static class AddressConfigStruct implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The standard field this row configures; it stays null until set.
         */
        private AddressFieldEnum fieldNumber;

        /**
         * show, mustInput and newLine are plain ints that read 0 until set.
         */
        private int show;

        private int mustInput;

        private int newLine;

        /**
         * Defaults to SHORTFIELD, whose desc() is "0".
         */
        private AddressFieldLengthEnum fieldLength = AddressFieldLengthEnum.SHORTFIELD;

        /**
         * 字段定义，长度[0-50]
         */
        private String defineTag;

        public AddressFieldEnum getFieldNumber() {
            return fieldNumber;
        }

        public void setFieldNumber(AddressFieldEnum fieldNumber) {
            this.fieldNumber = fieldNumber;
        }

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public int getMustInput() {
            return mustInput;
        }

        public void setMustInput(int mustInput) {
            this.mustInput = mustInput;
        }

        public int getNewLine() {
            return newLine;
        }

        public void setNewLine(int newLine) {
            this.newLine = newLine;
        }

        public AddressFieldLengthEnum getFieldLength() {
            return fieldLength;
        }

        public void setFieldLength(AddressFieldLengthEnum fieldLength) {
            this.fieldLength = fieldLength;
        }

        public String getDefineTag() {
            return defineTag;
        }

        public void setDefineTag(String defineTag) {
            this.defineTag = defineTag;
        }
    }

    /**
     * 地址格式：标准字段是否计入、独占行、含空格，前后缀及属性替换
     */
    public static class AddressConfigFormat implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The struct list and the format list are separate, so a field may appear in one and not
         * in the other.
         */
        private AddressFieldEnum fieldNumber;

        /**
         * include, newLine and containblank are plain ints that read 0 until set.
         */
        private int include;

        private int newLine;

        private int containblank;

        /**
         * 字段前缀，长度[0-30]
         */
        private String prefix;

        /**
         * 字段后缀，长度[0-30]
         */
        private String suffix;

        /**
         * Starts as a holder with a null number, so getAddressAttrReplace returns a non-null value
         * unless null is set.
         */
        private AddressAttrReplace addressAttrReplace = new AddressAttrReplace();

        public AddressFieldEnum getFieldNumber() {
            return fieldNumber;
        }

        public void setFieldNumber(AddressFieldEnum fieldNumber) {
            this.fieldNumber = fieldNumber;
        }

        public int getInclude() {
            return include;
        }

        public void setInclude(int include) {
            this.include = include;
        }

        public int getNewLine() {
            return newLine;
        }

        public void setNewLine(int newLine) {
            this.newLine = newLine;
        }

        public int getContainblank() {
            return containblank;
        }

        public void setContainblank(int containblank) {
            this.containblank = containblank;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public AddressAttrReplace getAddressAttrReplace() {
            return addressAttrReplace;
        }

        public void setAddressAttrReplace(AddressAttrReplace addressAttrReplace) {
            this.addressAttrReplace = addressAttrReplace;
        }
    }

    /**
     * 属性替换：cts_address_attr 的编码，为空时不替换
     */
    public static class AddressAttrReplace implements Serializable {

        private static final long serialVersionUID = 1L;

        private String number;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
