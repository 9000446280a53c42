/*
 * Sends a single fund transfer to the bank and records how the bank answered. pack reads the first
 * PaymentInfo, generates a reference number, fills a JSON body in which many fields are fixed or
 * blank, and then encrypts and signs it. parse decrypts the reply and sets every payment in the
 * request to submitted or unknown, depending on the response code. The batch size of one is what
 * lets pack read only the first entry. Later status checks go through QueryPayImpl.
 */
package kd.ebg.aqap.banks.fbbk.api.services.payment;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fbbk.api.FBBKMetaDataImpl;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Packer;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * @Description 智能汇路转账交易
 */
public class PayImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Sets the transfer endpoint path before the base class completes the connection setup.
        factory.setUri("/openApi/transAcctAPI");
        super.configFactory(factory);
    }

    @Override
    public int getBatchSize() {
        // One payment per request, which is why pack uses only index 0 of the payment list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {

        //交易场景
        String tran_category = RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.CHANNEL_ID);
        //付款方开户机构
        String branch = RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.BRANCH_ID);

        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        JSONObject headJson = Packer.packHeader();
        JSONObject bodyJson = new JSONObject();

        //交易参考号：交易场景+时间戳年月日时分秒毫秒17位+5位自动增长序列
        String timeStamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
        String autoincrementNumber = Sequence.getAutoincrementNumber(5);

        // The reference is channel id + 17-digit timestamp + 5-digit sequence, so a two-character
        // channel id gives 2 + 17 + 5 = 24 characters. It is stored on the payment as its bank
        // reference.
        String ref_no = tran_category + timeStamp + autoincrementNumber;
        bodyJson.put("ref_no", ref_no);
        paymentInfo.setBankRefID(ref_no);

        //报文格式
        bodyJson.put("format", "");
        //业务品种
        bodyJson.put("busi_type", "");
        //交易场景
        bodyJson.put("tran_category", tran_category);
        //交易金额
        bodyJson.put("tran_amt",
                paymentInfo.getAmount().setScale(2, RoundingMode.DOWN).toString());

        bodyJson.put("payer_acct", paymentInfo.getAccNo());
        bodyJson.put("payer_name", paymentInfo.getAccName());
        //付款方开户机构
        bodyJson.put("branch", branch);
        //付款方地址
        bodyJson.put("payer_addr", "");
        //付款方手机号
        bodyJson.put("payer_phone_no", "");
        //付款方证件类型
        bodyJson.put("payer_paper_type", "");
        //付款方账户类型
        bodyJson.put("payer_acct_code", "CA");
        //付款方证件号
        bodyJson.put("payer_paper_no", "");
        //实际付款人账号
        bodyJson.put("actual_payer_acct", "");
        //实际付款人账号名称
        bodyJson.put("actual_payer_name", "");
        //实际付款人账号类型
        bodyJson.put("actual_payer_acct_type", "");
        //收款方开户行行号
        bodyJson.put("payee_rcv_bank", paymentInfo.getIncomeCnaps());
        //收款人名称
        bodyJson.put("payee_name", paymentInfo.getIncomeAccName());
        //收款人账号
        bodyJson.put("payee_acct", paymentInfo.getIncomeAccNo());
        //收款人开户行所在地 银行代码
        bodyJson.put("payee_bank_code", "");
        //收款人开户行所在地 城市代码
        bodyJson.put("payee_city_code", "");
        // 原报文客户参考号
        bodyJson.put("cancel_no", "");

        // 收款方地址
        bodyJson.put("payee_addr", "");
        //付款行行号
        bodyJson.put("rcv_bank_code", "");
        //优先级别
        bodyJson.put("priority", "");


        // Payments to individuals are marked "SA"; all others are marked "CA".
        if (paymentInfo.is2Individual()) {
            bodyJson.put("is_individual", "SA");
        } else {
            bodyJson.put("is_individual", "CA");
        }
        //原报文代理业务信息标识
        bodyJson.put("orig_msg_id", "");
        //撤销业务原始交易渠道流水号
        bodyJson.put("orig_branch_id", "");
        //付款用途
        bodyJson.put("purpose", paymentInfo.getUseCN());

        // 附言 相当于摘要
        bodyJson.put("postscript", paymentInfo.getExplanation());

        //快速标识
        bodyJson.put("fast_flag", "0");
        //操作员
        bodyJson.put("operator", "");
        //复核员
        bodyJson.put("approval_opr", "");
        //授权员
        bodyJson.put("auth_opr", "");
        //费用承担方式
        bodyJson.put("fee_flag", "");

        //试算标志
        bodyJson.put("trial_flag", "N");

        // Only a booking time later than now makes this a scheduled payment, sent as "yyyyMMdd
        // HH:mm:ss" with a space, and the payment is flagged as booked. A missing or past time
        // sends "N" for immediate payment.
        LocalDateTime bookingTime = paymentInfo.getBookingTime();
        String delay_time = "N";
        if (bookingTime != null && bookingTime.isAfter(LocalDateTime.now())) {//预约时间晚于当前时间才按预约支付
            delay_time = bookingTime.format(DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss"));
            PaymentUtil.setBookPayFlag(paymentInfo);
        }

        bodyJson.put("delay_time", delay_time);//预约
        //柜员流水号
        bodyJson.put("teller", "");
        //收单机构代码
        bodyJson.put("acqins_code", "");
        //商户批量商户编号
        bodyJson.put("payer_mer_id", "");
        //商户批量商户名称
        bodyJson.put("payer_mer_name", "");
        //商户类型
        bodyJson.put("payer_mer_type", "");

        //组织请求报文
        JSONObject reqJson = new JSONObject();
        reqJson.put("head", headJson);
        reqJson.put("body", bodyJson);
        String reqData = reqJson.toJSONString();
        //加密和签名
        try {
            return Packer.encryptAndSign(reqData);
        } catch (IOException e) {
            // An encryption failure is logged and rethrown as a service exception, so no request
            // goes out.
            logger.error("付款报文加密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String response;
        try {
            response = Parser.decryptAndSignCheck(responseStr);
        } catch (IOException e) {
            logger.error("付款响应报文解密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        BankResponse bankResponse = Parser.getResponse(response);
        String rspCode = bankResponse.getResponseCode();

        // Both the dealing and the success codes, compared ignoring case, only mean the bank
        // accepted the request, so the payments are marked submitted. Any other code, errors
        // included, is recorded as unknown rather than failed.
        if (Constant.RET_CODE_DEALING.equalsIgnoreCase(rspCode) || Constant.RET_CODE_SUCCESS.equalsIgnoreCase(rspCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PayImpl_0",
                            "ebg-aqap-banks-fbbk-api"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PayImpl_1",
                            "ebg-aqap-banks-fbbk-api"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }

        // Returns the same payment list whose states were just set.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constant.TR_CODE_PAYMENT;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("智能汇路转账交易", "PayImpl_2",
                "ebg-aqap-banks-fbbk-api");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Reports no match for any payment.
        return false;
    }
}
