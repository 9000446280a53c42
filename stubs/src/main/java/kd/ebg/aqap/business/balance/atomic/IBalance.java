package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Stand-in for the host platform: the current balance job.
 */
public interface IBalance extends IBankService<BankBalanceRequest, EBBankBalanceResponse> {
}
