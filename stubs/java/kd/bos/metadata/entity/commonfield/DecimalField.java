// Stand-in for the Kingdee Cosmic platform: a decimal field with precision and scale.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field {
    private int precision;
    private int scale;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
