package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Stand-in for the host platform: the day-end balance job.
 */
public interface IHisBalance extends IBankService<BankBalanceRequest, EBBankBalanceResponse> {

    LocalDate limitDate();
}
