package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import lombok.Data;

/**
 * Stand-in for the host platform: a balance request for one account.
 */
@Data
public class BankBalanceRequest {
    private BankAcnt acnt;
    private List<BankAcnt> bankAcntList;
    private LocalDate startDate;
    private LocalDate endDate;
}
