// Stand-in for the Kingdee Cosmic platform: a date-time field.
package kd.bos.metadata.entity.commonfield;

public class DateTimeField extends Field {
    private String timeZoneTransType;
    private DateDefValue defValueDesign;
    private String regionType;

    public String getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(String timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    public DateDefValue getDefValueDesign() {
        return defValueDesign;
    }

    public void setDefValueDesign(DateDefValue defValueDesign) {
        this.defValueDesign = defValueDesign;
    }

    public String getRegionType() {
        return regionType;
    }

    public void setRegionType(String regionType) {
        this.regionType = regionType;
    }
}
