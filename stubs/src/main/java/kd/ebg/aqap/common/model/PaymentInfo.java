package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import lombok.Data;

/**
 * Stand-in for the host platform: one payment and what the bank said of it.
 */
@Data
public class PaymentInfo {
    private String subBizType;
    private String accNo;
    private String accName;
    private BigDecimal amount;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeCnaps;
    private boolean toIndividual;
    private String useCN;
    private String explanation;
    private LocalDateTime bookingTime;
    private boolean bookPay;
    private String implClassName;
    private String payRouteTrace;
    private String bankRefID;
    private PaymentState state;
    private String stateMessage;
    private String bankResponseCode;
    private String bankResponseMessage;

    public boolean is2Individual() {
        return toIndividual;
    }
}
