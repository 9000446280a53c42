package kd.ebg.egf.common.exception;

/**
 * Stand-in for the host platform: the unchecked exception that ends a job.
 */
public class EBExceiptionUtil {

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }

    public static RuntimeException serviceException(Throwable cause) {
        return new RuntimeException(cause);
    }
}
