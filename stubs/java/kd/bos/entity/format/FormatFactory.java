// Stand-in for the Kingdee Cosmic platform: hands out the format of a kind.
package kd.bos.entity.format;

public class FormatFactory {

    public static IFormat get(FormatTypes type) {
        switch (type) {
            case Currency:
                return new CurrencyFormat();
            default:
                return new NumberFormat();
        }
    }
}
