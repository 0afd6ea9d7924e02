// Stand-in for the Kingdee Cosmic platform: a user's format settings (filled from JSON).
package kd.bos.entity.format;

import java.util.Map;

public class FormatObject {

    private Map<String, Object> timeFormat;
    private String dateFormat;
    private Map<String, String> numberFormat;
    private Map<String, String> currencyFormat;
    private Map<String, Object> calendarFormat;

    public Map<String, Object> getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(Map<String, Object> timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /** numSeparator, decimalPoint, negativeFormat ("prefix,suffix"), numGroupFormat, zeroShow. */
    public Map<String, String> getNumberFormat() {
        return numberFormat;
    }

    public void setNumberFormat(Map<String, String> numberFormat) {
        this.numberFormat = numberFormat;
    }

    /** As the number format, plus currPosFormat ("prefix,suffix"); negativeFormat is the currency one. */
    public Map<String, String> getCurrencyFormat() {
        return currencyFormat;
    }

    public void setCurrencyFormat(Map<String, String> currencyFormat) {
        this.currencyFormat = currencyFormat;
    }

    public Map<String, Object> getCalendarFormat() {
        return calendarFormat;
    }

    public void setCalendarFormat(Map<String, Object> calendarFormat) {
        this.calendarFormat = calendarFormat;
    }
}
