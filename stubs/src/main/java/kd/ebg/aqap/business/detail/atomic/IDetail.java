package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Stand-in for the host platform: the current detail job.
 */
public interface IDetail extends IBankService<BankDetailRequest, EBBankDetailResponse> {
}
