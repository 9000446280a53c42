/*
 * Supplies this bank version's property configuration. It marks the bank as foreign and builds the
 * extra configuration items through the parent helper, with the electronic-bill, test
 * electronic-bill and pay-by-payee-account options all switched off.
 */
package kd.ebg.aqap.banks.fbbk.api;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * @desc: 构造银行详情个性化配置项类，包含个性化配置项的名称、默认值、描述等信息
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * 是否为境外银行
     */
    @Override
    public boolean isForeignBank() {
        return true;
    }

    /**
     * 构造银行业务类的所有信息，并个性化定制，包含默认值、描述以及当前值
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        boolean hasTestElectronicBillFunction = false;
        boolean hasPaymentByPayeeAcntNo = false;
        boolean hasElectronicBillFunction = false;
        return getBankAddtionalPropertyConfigItems(hasTestElectronicBillFunction, hasPaymentByPayeeAcntNo, hasElectronicBillFunction);
    }
}
