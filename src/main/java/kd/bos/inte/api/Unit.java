/*
 * Immutable display unit: how many places the decimal point moves left, and the suffix to append,
 * both fixed at construction.
 */
package kd.bos.inte.api;

import java.io.Serializable;

/**
 * 金额显示单位：小数点左移的位数及单位后缀，范例：十万（Lac）左移5位
 */
public class Unit implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int leftShiftPlaces;

    private final String suffix;

    public Unit(int leftShiftPlaces, String suffix) {
        this.leftShiftPlaces = leftShiftPlaces;
        this.suffix = suffix;
    }

    public int getLeftShiftPlaces() {
        return leftShiftPlaces;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * Appends the suffix to text that is already formatted, so "1.23" with suffix "L" gives
     * "1.23L". A null suffix returns the text unchanged.
     */
    public String addUnitSuffix(String number) {
        return suffix == null ? number : number + suffix;
    }
}
