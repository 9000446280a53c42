/*
 * Balance-job base; helpers set a balance's currency and its account matched by number.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankService;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for the host platform: the base of a bank's balance jobs.
 */
public abstract class AbstractBalanceImpl extends AbstractBankService<BankBalanceRequest, EBBankBalanceResponse> {

    protected void setBankAcnt(BalanceInfo info, List<BankAcnt> accounts, String accNo) {
        accounts.stream().filter(a -> a.getAccNo().equals(accNo)).findFirst().ifPresent(info::setBankAcnt);
    }

    protected void setBankCurrency(BalanceInfo info, String currency) {
        info.setBankCurrency(currency);
    }
}
