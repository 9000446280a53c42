package kd.ebg.egf.common.framework.conf;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * Stand-in for the host platform: makes a bank login entry, grouped with the bank's entries.
 */
public class BankLoginConfigUtil {

    /**
     * A text entry.
     */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, MultiLangEnumBridge desc,
            String defaultValue, boolean required, boolean secret) {
        return new BankLoginConfig(key, name, desc, defaultValue, MetaDataConfigType.BANK_CONFIG.getName(), "text");
    }

    /**
     * An entry of the given input kind, such as "upload".
     */
    public static BankLoginConfig getMlBankLoginConfig(String key, MultiLangEnumBridge name, String defaultValue,
            boolean required, boolean secret, String inputType) {
        return new BankLoginConfig(key, name, null, defaultValue, MetaDataConfigType.BANK_CONFIG.getName(), inputType);
    }
}
