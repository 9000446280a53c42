package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Stand-in for the host platform: the base of a pretreatment. The host runs the class that it
 * names on the payment.
 */
public abstract class PretreatmentTrace {

    /**
     * The sub-business type of a plain transfer.
     */
    public static final String SUB_BIZ_TYPE_PAY = "pay";

    protected boolean isPay(PaymentInfo paymentInfo) {
        return SUB_BIZ_TYPE_PAY.equals(paymentInfo.getSubBizType());
    }

    protected void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
    }

    protected void setPayRouteTrace(PaymentInfo paymentInfo) {
        paymentInfo.setPayRouteTrace(getClass().getName() + " -> " + paymentInfo.getImplClassName());
    }
}
