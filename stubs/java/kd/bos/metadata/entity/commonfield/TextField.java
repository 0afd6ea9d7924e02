// Stand-in for the Kingdee Cosmic platform: a text field with a maximum length.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
