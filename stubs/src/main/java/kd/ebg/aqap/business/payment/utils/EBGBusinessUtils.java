package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Stand-in for the host platform: sets a state and the bank's answer on payments.
 */
public class EBGBusinessUtils {

    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String message,
            String bankCode, String bankMessage) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            paymentInfo.setState(state);
            paymentInfo.setStateMessage(message);
            paymentInfo.setBankResponseCode(bankCode);
            paymentInfo.setBankResponseMessage(bankMessage);
        }
    }
}
