/*
 * Serializable holder of the decimal places and the RoundingMode used for unit conversion. It
 * defaults to 2 places rounded HALF_UP until the setters change them.
 */
package kd.bos.inte.api;

import java.io.Serializable;
import java.math.RoundingMode;

/**
 * 单位换算的小数位数及舍入模式
 */
public class RoundingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int precision = 2;

    private RoundingMode roundingMode = RoundingMode.HALF_UP;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }

    public void setRoundingMode(RoundingMode roundingMode) {
        this.roundingMode = roundingMode;
    }
}
