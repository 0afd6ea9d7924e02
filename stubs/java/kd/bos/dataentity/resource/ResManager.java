// Stand-in for the Kingdee Cosmic platform: resource texts (the given text, formatted when arguments are given).
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Ignores resId and system, unlike the platform, which looks the text up by resId.
     */
    public static String loadKDString(String text, String resId, String system, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static String loadKDString(String text, String resId, SubSystemType system, Object... args) {
        return loadKDString(text, resId, system.name(), args);
    }
}
