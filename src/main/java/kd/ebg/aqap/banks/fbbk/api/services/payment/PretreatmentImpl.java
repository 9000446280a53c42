/*
 * Routes payments before they are sent: appendData resolves the implementation and then records
 * the route trace. getBusiImplInfo sets PayImpl as the implementation class for payments that
 * isPay accepts and returns a BusiImplInfo with an empty package key; any other payment throws an
 * error naming its sub-business type. doBiz and the descriptive getters return null, and match
 * accepts every payment.
 */
package kd.ebg.aqap.banks.fbbk.api.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The returned info is unused; the call is made first for its side effects, so an
        // unsupported type throws before any trace is set.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        busiImplInfo.setPackageKey("");

        if (isPay(paymentInfo)) {
            setImplClassName(paymentInfo, PayImpl.class.getName());
            return busiImplInfo;
        }
        throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确。",
                        "PretreatmentImpl_0", "ebg-aqap-banks-fbbk-api"), paymentInfo.getSubBizType()));
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
