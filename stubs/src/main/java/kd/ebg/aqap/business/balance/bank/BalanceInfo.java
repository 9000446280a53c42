package kd.ebg.aqap.business.balance.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.Data;

/**
 * Stand-in for the host platform: one balance of an account.
 */
@Data
public class BalanceInfo {
    private BankAcnt bankAcnt;
    private String bankCurrency;
    private LocalDateTime balanceDateTime;
    private BigDecimal currentBalance;
    private BigDecimal availableBalance;
}
