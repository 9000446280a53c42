package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: the payments that a job gives back, with their states.
 */
@Data
@AllArgsConstructor
public class EBBankPayResponse {
    private List<PaymentInfo> paymentInfos;
}
