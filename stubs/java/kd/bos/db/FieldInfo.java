// Stand-in for the Kingdee Cosmic platform: one column's name, SQL type name and default value.
package kd.bos.db;

public class FieldInfo {

    private final String fieldName;

    private final String dataType;

    private final Object dataDefault;

    FieldInfo(String fieldName, String dataType, Object dataDefault) {
        this.fieldName = fieldName;
        this.dataType = dataType;
        this.dataDefault = dataDefault;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDataType() {
        return dataType;
    }

    public Object getDataDefault() {
        return dataDefault;
    }
}
