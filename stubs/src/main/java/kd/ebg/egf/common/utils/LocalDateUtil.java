package kd.ebg.egf.common.utils;

import java.time.LocalDate;

/**
 * Stand-in for the host platform's date helpers.
 */
public class LocalDateUtil {

    public static String formatDate(LocalDate date) {
        return date.toString();
    }
}
