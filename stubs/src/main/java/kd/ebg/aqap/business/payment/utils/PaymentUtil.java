package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Stand-in for the host platform: marks a payment as booked.
 */
public class PaymentUtil {

    public static void setBookPayFlag(PaymentInfo paymentInfo) {
        paymentInfo.setBookPay(true);
    }
}
