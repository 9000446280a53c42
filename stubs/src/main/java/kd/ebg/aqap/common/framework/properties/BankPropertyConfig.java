package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform: a bank's property items, the host's common ones and one for
 * each feature that the bank declares.
 */
public abstract class BankPropertyConfig {

    public boolean isForeignBank() {
        return false;
    }

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasTestElectronicBillFunction,
            boolean hasPaymentByPayeeAcntNo, boolean hasElectronicBillFunction) {
        List<PropertyConfigItem> items = new ArrayList<>();
        items.add(new PropertyConfigItem("foreign_bank", "是否境外银行", String.valueOf(isForeignBank())));
        if (hasTestElectronicBillFunction) {
            items.add(new PropertyConfigItem("test_electronic_bill", "测试电子回单", "true"));
        }
        if (hasPaymentByPayeeAcntNo) {
            items.add(new PropertyConfigItem("payment_by_payee_acnt_no", "按收款账号付款", "true"));
        }
        if (hasElectronicBillFunction) {
            items.add(new PropertyConfigItem("electronic_bill", "电子回单", "true"));
        }
        return items;
    }
}
