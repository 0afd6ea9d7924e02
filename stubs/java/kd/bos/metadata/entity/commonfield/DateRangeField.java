// Stand-in for the Kingdee Cosmic platform: a date range field.
package kd.bos.metadata.entity.commonfield;

public class DateRangeField extends Field {
    private String regionType;

    public String getRegionType() {
        return regionType;
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
    }
}
