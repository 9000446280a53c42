package kd.ebg.egf.common.model.bank;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: a bank account of the enterprise.
 */
@Data
@AllArgsConstructor
public class BankAcnt {
    private String accNo;
    private String accName;
    private String currency;
}
