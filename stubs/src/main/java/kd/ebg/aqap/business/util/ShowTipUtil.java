package kd.ebg.aqap.business.util;

/**
 * Stand-in for the host platform: the tip shown for a bank's error.
 */
public class ShowTipUtil {

    public static String getResponseErrorTips(String message, String code) {
        return String.format("银行返回错误，错误码：%s，错误信息：%s", code, message);
    }
}
