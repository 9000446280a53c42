package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankService;

/**
 * Stand-in for the host platform: the base of a bank's payment status queries.
 */
public abstract class AbstractQueryPayImpl extends AbstractBankService<BankPayRequest, EBBankPayResponse> {
}
