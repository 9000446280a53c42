package kd.ebg.aqap.business.payment.bank;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: the payments of one request.
 */
@Data
@AllArgsConstructor
public class BankPayRequest {
    private List<PaymentInfo> paymentInfos;
}
