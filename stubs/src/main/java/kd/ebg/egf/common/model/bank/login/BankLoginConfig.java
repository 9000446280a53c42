package kd.ebg.egf.common.model.bank.login;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the host platform: one bank login entry. The type is its group; the input kind
 * tells how a value is given (plain text or an uploaded file).
 */
@Data
@AllArgsConstructor
public class BankLoginConfig {
    private String key;
    private MultiLangEnumBridge mlName;
    private MultiLangEnumBridge mlDesc;
    private String defaultValue;
    private String type;
    private String inputType;
}
