package kd.ebg.egf.common.framework.bank.info;

import lombok.Data;

/**
 * Stand-in for the host platform: the bank's return code and message.
 */
@Data
public class BankResponse {
    private String responseCode;
    private String responseMessage;
}
