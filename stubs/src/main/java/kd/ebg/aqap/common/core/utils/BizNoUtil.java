package kd.ebg.aqap.common.core.utils;

/**
 * Stand-in for the host platform: splits a text at the first "_KD_" into the message before it
 * and the pay sequence id after it.
 */
public class BizNoUtil {

    private static final String SEPARATOR = "_KD_";

    public static String getId(String text) {
        return text.substring(text.indexOf(SEPARATOR) + SEPARATOR.length());
    }

    public static String getMsg(String text) {
        return text.substring(0, text.indexOf(SEPARATOR));
    }
}
