package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Stand-in for the host platform: one row of an account's details.
 */
@Data
public class DetailInfo {
    private String accNo;
    private String accName;
    private String currency;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    private BigDecimal debitAmount;
    private BigDecimal creditAmount;
    private BigDecimal balance;
    private LocalDate transDate;
    private LocalDateTime transTime;
    private String explanation;
    private String bankDetailNo;
    private String payBankDetailSeqID;
    private String receiptNo;
    private String jsonMap;
}
