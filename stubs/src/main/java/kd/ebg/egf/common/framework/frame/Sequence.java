package kd.ebg.egf.common.framework.frame;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host platform's sequence: a rising number, zero-padded to the digits asked.
 */
public class Sequence {

    private static final AtomicLong NUMBER = new AtomicLong();

    public static String getAutoincrementNumber(int digits) {
        long next = NUMBER.incrementAndGet() % (long) Math.pow(10, digits);
        return String.format("%0" + digits + "d", next);
    }
}
