// Stand-in for the Kingdee Cosmic platform: a telephone number field with a maximum length.
package kd.bos.metadata.entity.commonfield;

public class TelephoneField extends Field {
    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
