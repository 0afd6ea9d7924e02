// Stand-in for the Kingdee Cosmic platform: the number format, a DecimalFormat built from the settings.
package kd.bos.entity.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class NumberFormat implements IFormat {

    @Override
    public Format getFormat(FormatObject fo) {
        Map<String, String> f = fo.getNumberFormat();
        return build(f, null, f == null ? null : f.get("negativeFormat"));
    }

    /**
     * Separator ("b" is a space), decimal point and grouping from the settings; positive and negative
     * prefix/suffix from the "prefix,suffix" texts (no negative text: "-").
     */
    static DecimalFormat build(Map<String, String> f, String positive, String negative) {
        if (f == null) {
            f = Collections.emptyMap();
        }
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        String separator = f.get("numSeparator");
        if ("b".equals(separator)) {
            separator = " ";
        }
        if (separator != null && !separator.isEmpty()) {
            symbols.setGroupingSeparator(separator.charAt(0));
        }
        String point = f.get("decimalPoint");
        if (point != null && !point.isEmpty()) {
            symbols.setDecimalSeparator(point.charAt(0));
        }
        DecimalFormat format = new DecimalFormat("#,##0.##########", symbols);
        String group = f.get("numGroupFormat");
        if (separator == null || separator.isEmpty() || (group != null && group.lastIndexOf(',') < 0)) {
            format.setGroupingUsed(false);
        } else if (group != null) {
            format.setGroupingSize(group.length() - group.lastIndexOf(',') - 1);
        }
        String[] pos = split(positive);
        format.setPositivePrefix(pos[0]);
        format.setPositiveSuffix(pos[1]);
        String[] neg = negative == null ? new String[] {"-", ""} : split(negative);
        format.setNegativePrefix(neg[0]);
        format.setNegativeSuffix(neg[1]);
        return format;
    }

    /** "prefix,suffix" as {prefix, suffix}; null or no comma gives an empty suffix. */
    static String[] split(String prefixSuffix) {
        if (prefixSuffix == null) {
            return new String[] {"", ""};
        }
        int comma = prefixSuffix.indexOf(',');
        if (comma < 0) {
            return new String[] {prefixSuffix, ""};
        }
        return new String[] {prefixSuffix.substring(0, comma), prefixSuffix.substring(comma + 1)};
    }
}
