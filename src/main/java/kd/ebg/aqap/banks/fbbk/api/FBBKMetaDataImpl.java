/*
 * Registers the FBBK API bank version with the framework through the template hooks. It sets the
 * base connection settings (HTTPS, timeout and GB18030 encoding) and the bank names and version
 * ID. It defines the login items for merchant, channel and branch numbers, plus two uploaded keys
 * placed in the PGP group. It lists the six service classes that do balance, day-end balance,
 * detail, payment, payment query and pretreatment calls, and names the fields used to de-duplicate
 * detail records. The methods share no state; the key constants below serve as the IDs of the
 * configuration items.
 */
package kd.ebg.aqap.banks.fbbk.api;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.fbbk.api.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.fbbk.api.services.detail.DetailImpl;
import kd.ebg.aqap.banks.fbbk.api.services.payment.PayImpl;
import kd.ebg.aqap.banks.fbbk.api.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.fbbk.api.services.payment.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * @desc: 银行版本元数据类信息的定义，通过引入template模板方法类来做相关的基础设置，包含了发送报文的编码方式、连接的超时时间、登录配置项信息等基础元数据类的配置入口等
 */
public class FBBKMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Item IDs for the login configuration entries built below: the first three are plain text
     * items, and the last two are key uploads moved into the PGP group.
     */
    public static final String APP_ID = "app_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String BRANCH_ID = "branch_id";
    public static final String MERCHANT_PRIVATE_KEY = "merchant_private_key";
    public static final String BANK_PUBLIC_KEY = "bank_public_key";

    /**
     * 基础配置：设置通讯协议HTTPS、超时时间以及通讯报文编码
     */
    @Override
    public void baseConfigInit() {
        // Protocol, timeout and charset are stored by the parent template; the charset comes from
        // Constant, so this version's encoding is defined in one place.
        setExchangeProtocol("HTTPS", true);
        setTimeOut(3);
        setCharSet(Constant.CHARSET);// 通讯编码
        // Only the display labels of the IP and port fields are set here, each loaded from the
        // resource bundle under its own key.
        builder()
                .ipName(new MultiLangEnumBridge(ResManager.loadKDString("API接口的IP或域名", "FBBKMetaDataImpl_0", "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_0", "ebg-aqap-banks-fbbk-api"))
                .portName(new MultiLangEnumBridge(ResManager.loadKDString("API接口的端口号", "FBBKMetaDataImpl_1", "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_1", "ebg-aqap-banks-fbbk-api"))
                .build();
    }

    /**
     * 银行版本元数据类的基本信息的组装，包含银行名称、版本号、版本名、简称、描述等
     */
    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("富邦华一银行", "FBBKMetaDataImpl_2", "ebg-aqap-banks-fbbk-api"));// 银行版本的名称
        setBankVersionID(Constant.BankVersionID);// 银行版本号
        setBankShortName(Constant.BankShortName);// 银行简称，英文简称
        setBankVersionName(ResManager.loadKDString("富邦华一银行API版", "FBBKMetaDataImpl_3", "ebg-aqap-banks-fbbk-api"));// 银行版本名称
        // The description reuses resource key FBBKMetaDataImpl_3, so in every language it shows
        // the same text as the version name.
        setDescription(ResManager.loadKDString("富邦华一银行API版", "FBBKMetaDataImpl_3", "ebg-aqap-banks-fbbk-api"));
        setKeyNames(Lists.newArrayList());// 本行不区分key值
    }

    /**
     * 获取银行登录配置信息
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Builds three plain login items: merchant number, channel number and branch number. Each
        // has a localised label, an empty description bridge and an empty string argument; the two
        // false flags are passed to the helper unchanged.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(FBBKMetaDataImpl.APP_ID, new MultiLangEnumBridge(ResManager.loadKDString("商户号", "FBBKMetaDataImpl_4",
                                "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_4", "ebg-aqap-banks-fbbk-api"),
                        new MultiLangEnumBridge("",
                                "", "ebg-aqap-banks-fbbk-api"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(FBBKMetaDataImpl.CHANNEL_ID, new MultiLangEnumBridge(ResManager.loadKDString("渠道号", "FBBKMetaDataImpl_5",
                                "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_5", "ebg-aqap-banks-fbbk-api"),
                        new MultiLangEnumBridge("",
                                "", "ebg-aqap-banks-fbbk-api"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(FBBKMetaDataImpl.BRANCH_ID, new MultiLangEnumBridge(ResManager.loadKDString("机构号", "FBBKMetaDataImpl_6",
                                "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_6", "ebg-aqap-banks-fbbk-api"),
                        new MultiLangEnumBridge("",
                                "", "ebg-aqap-banks-fbbk-api"), "", false, false));
    }

    /**
     * 获取pgp上传文件（加签）密钥的配置登录项
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Starts from the parent's items and drops every item typed PGP_CONFIG, so the parent's
        // PGP entries are replaced by this bank's two key items rather than merged with them.
        List<BankLoginConfig> bankLoginConfigs = super.getBankLoginConfig();
        bankLoginConfigs = bankLoginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType()))
                .collect(Collectors.toList());
        // Each key item is retyped as PGP_CONFIG before being appended, which keeps both keys in
        // the PGP group.
        List<BankLoginConfig> configs = getBankPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        bankLoginConfigs.addAll(configs);
        return bankLoginConfigs;
    }

    /**
     * Builds the merchant private key and bank public key items as upload fields (the final
     * "upload" argument), each with a localised label and a localised description.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        BankLoginConfig privateKey = BankLoginConfigUtil.getMlBankLoginConfig(FBBKMetaDataImpl.MERCHANT_PRIVATE_KEY, new MultiLangEnumBridge(ResManager.loadKDString("商户私钥", "FBBKMetaDataImpl_7",
                        "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_7", "ebg-aqap-banks-fbbk-api"), "", false, false,
                "upload");
        privateKey.setMlDesc(new MultiLangEnumBridge(ResManager.loadKDString("商户的私钥", "FBBKMetaDataImpl_8", "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_8", "ebg-aqap-banks-fbbk-api"));
        BankLoginConfig bankPublicKey = BankLoginConfigUtil.getMlBankLoginConfig(FBBKMetaDataImpl.BANK_PUBLIC_KEY, new MultiLangEnumBridge(
                        ResManager.loadKDString("银行公钥", "FBBKMetaDataImpl_9", "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_9", "ebg-aqap-banks-fbbk-api"),
                "", false, false, "upload");
        bankPublicKey.setMlDesc(new MultiLangEnumBridge(ResManager.loadKDString("富邦华一开放平台的公钥", "FBBKMetaDataImpl_10", "ebg-aqap-banks-fbbk-api"), "FBBKMetaDataImpl_10", "ebg-aqap-banks-fbbk-api"));
        return Lists.newArrayList(privateKey, bankPublicKey);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The service classes for this version: live balance, day-end balance, detail, payment,
        // payment status query and pretreatment.
        return Lists.newArrayList(
                BalanceImpl.class,
                HisBalanceImpl.class,
                DetailImpl.class,
                PayImpl.class,
                QueryPayImpl.class,
                PretreatmentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creators are registered, and the detail list below is empty too.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    //BankPropertyConfig/BankBusinessConfig 对应
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is created on each call, so no configuration object is shared
        // between calls.
        return new BankBusinessConfig();
    }

    /**
     * 设置明细去重的字段
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the fields in insertion order. All six are compared as strings, so
        // two detail records that agree on account, time, serial number, counterparty account,
        // amount and direction count as the same record.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());//自己的账号
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());//交易时间
        result.put("serialNo", DetailUniqueTypeEnum.STRING.getType());//银行流水号
        result.put("oppAccNo", DetailUniqueTypeEnum.STRING.getType());//对方账号
        result.put("tranAmt", DetailUniqueTypeEnum.STRING.getType());//交易金额
        result.put("cdFlag", DetailUniqueTypeEnum.STRING.getType());//收、付款方向
        return result;
    }
}
