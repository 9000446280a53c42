package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the host platform: keeps what a bank version's baseConfigInit() and metaDataInit()
 * set, and gives the login entries that every bank has.
 */
@Getter
@Setter
public abstract class FBEMetaDataTemplate implements BankMetaDataCollector {

    public static final String IP = "ip";
    public static final String PORT = "port";

    private String exchangeProtocol;
    private int timeOut;
    private String charSet;
    private MultiLangEnumBridge ipName;
    private MultiLangEnumBridge portName;
    private String bankName;
    private String bankVersionID;
    private String bankShortName;
    private String bankVersionName;
    private String description;
    private List<String> keyNames;

    public void setExchangeProtocol(String exchangeProtocol, boolean secure) {
        this.exchangeProtocol = exchangeProtocol;
    }

    public Builder builder() {
        return new Builder();
    }

    /**
     * The ip and port entries, the bank's own entries, then the host's generic PGP entry.
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        MultiLangEnumBridge noDesc = new MultiLangEnumBridge("", "", "");
        List<BankLoginConfig> configs = new ArrayList<>();
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig(IP, ipName, noDesc, "", true, false));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig(PORT, portName, noDesc, "", true, false));
        configs.addAll(getBankLoginBanksConfig());
        BankLoginConfig pgp = BankLoginConfigUtil.getMlBankLoginConfig("pgp_key",
                new MultiLangEnumBridge("PGP", "", ""), "", false, false, "upload");
        pgp.setType(MetaDataConfigType.PGP_CONFIG.getName());
        configs.add(pgp);
        return configs;
    }

    public class Builder {
        private MultiLangEnumBridge ip;
        private MultiLangEnumBridge port;

        public Builder ipName(MultiLangEnumBridge name) {
            ip = name;
            return this;
        }

        public Builder portName(MultiLangEnumBridge name) {
            port = name;
            return this;
        }

        public void build() {
            ipName = ip;
            portName = port;
        }
    }
}
