package kd.ebg.aqap.business.detail.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.api.AbstractBankService;

/**
 * Stand-in for the host platform: the base of a bank's detail jobs. It keeps the page state and
 * asks again until the bank version marks the last page; the bank version advances the page.
 */
public abstract class AbstractDetailImpl extends AbstractBankService<BankDetailRequest, EBBankDetailResponse> {

    private String currentPage = "0";
    private boolean lastPage;

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = String.valueOf(currentPage);
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isSupportPage() {
        return false;
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        List<DetailInfo> details = new ArrayList<>();
        do {
            details.addAll(super.doBiz(request).getDetails());
        } while (isSupportPage() && !isLastPage());
        return new EBBankDetailResponse(details);
    }
}
