package kd.ebg.egf.common.utils.string;

/**
 * Stand-in for the host platform's string helpers, backed by commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
