// Stand-in for the Kingdee Cosmic platform: the currency format and its symbols before/after the amount.
package kd.bos.entity.format;

import java.text.Format;
import java.util.Map;

public class CurrencyFormat implements IFormat {

    @Override
    public Format getFormat(FormatObject fo) {
        Map<String, String> f = fo.getCurrencyFormat();
        return NumberFormat.build(f, f == null ? null : f.get("currPosFormat"), f == null ? null : f.get("negativeFormat"));
    }

    /** {prefix, suffix} of the positive currency format "currPosFormat", e.g. "¥," gives {"¥", ""}. */
    public String[] getSymbolPositive(Map<String, String> currencyFormat) {
        return NumberFormat.split(currencyFormat == null ? null : currencyFormat.get("currPosFormat"));
    }

    /** {prefix, suffix} of the negative currency format "negativeFormat", e.g. "¥-," gives {"¥-", ""}. */
    public String[] getSymbolNegtive(Map<String, String> currencyFormat) {
        return NumberFormat.split(currencyFormat == null ? null : currencyFormat.get("negativeFormat"));
    }
}
