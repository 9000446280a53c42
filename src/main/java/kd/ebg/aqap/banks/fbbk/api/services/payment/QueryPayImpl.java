/*
 * Asks the bank for the outcome of an earlier transfer and turns the reply into a payment state.
 * configFactory sets the endpoint path. pack takes the reference saved on the first payment, puts
 * it beside the common header and seals the whole message through Packer. parse opens the reply
 * through Parser, reads ret_code, and looks into data.tran_status only on the success code. Every
 * PaymentInfo in the request gets the same state, code and message.
 */
package kd.ebg.aqap.banks.fbbk.api.services.payment;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Packer;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * @Description 转账交易结果查询
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/openApi/statusQueryAPI");
        super.configFactory(factory);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Only the first payment is queried, and an empty list throws IndexOutOfBoundsException.
        // Its bankRefID must already hold the reference the payment step saved; the test paying
        // from C relies on this.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        JSONObject headJson = Packer.packHeader();
        JSONObject bodyJson = new JSONObject();
        //交易参考号：付款时生成并保存在bankRefID中
        bodyJson.put("ref_no", paymentInfo.getBankRefID());

        //组织请求报文
        JSONObject reqJson = new JSONObject();
        // Head and body sit side by side at the top level, and the whole object, header included,
        // is encrypted and signed.
        reqJson.put("head", headJson);
        reqJson.put("body", bodyJson);
        String reqData = reqJson.toJSONString();
        //加密和签名
        try {
            // Key file, cipher and signature failures all arrive as IOException because Packer
            // wraps GeneralSecurityException. Here they become a service exception, so pack
            // declares no checked exception.
            return Packer.encryptAndSign(reqData);
        } catch (IOException e) {
            logger.error("付款结果查询报文加密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String response;
        try {
            // Decryption and the signature check come first, so a reply that fails either one
            // changes no payment state.
            response = Parser.decryptAndSignCheck(responseStr);
        } catch (IOException e) {
            logger.error("付款结果查询响应报文解密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        BankResponse bankResponse = Parser.getResponse(response);
        String rspCode = bankResponse.getResponseCode();
        String rspMsg = bankResponse.getResponseMessage();

        // The constants sit on the left of equals, so a missing ret_code throws nothing and falls
        // through to UNKNOWN.
        if (Constant.RET_CODE_DEALING.equals(rspCode)) {
            // 正在处理中
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "QueryPayImpl_0", "ebg-aqap-banks-fbbk-api"),
                    rspCode, rspMsg);
        } else if (Constant.RET_CODE_NO_DATA.equals(rspCode)) {
            // 查询无记录：银行没有这笔付款
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("银行无此交易记录", "QueryPayImpl_1", "ebg-aqap-banks-fbbk-api"),
                    rspCode, rspMsg);
        } else if (Constant.RET_CODE_SUCCESS.equals(rspCode)) {
            // 交易状态：done-成功，refused-拒绝（reason为原因），其余为处理中
            JSONObject data = JSONObject.parseObject(response).getJSONObject("data");
            // A success code needs a data object in the reply; without one, data is null and this
            // line throws NullPointerException.
            String status = data.getString("tran_status");
            if ("done".equals(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QueryPayImpl_2", "ebg-aqap-banks-fbbk-api"),
                        rspCode, rspMsg);
            } else if ("refused".equals(status)) {
                // The bank's refusal reason becomes the state message as it stands, with no
                // resource key; a refused reply with no reason passes null as the message.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, data.getString("reason"),
                        rspCode, rspMsg);
            } else {
                // Any other tran_status, including an absent one, is treated like the processing
                // code.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "QueryPayImpl_0", "ebg-aqap-banks-fbbk-api"),
                        rspCode, rspMsg);
            }
        } else {
            // Any code other than the three known ones, such as 999999 in the tests, gives UNKNOWN
            // rather than FAIL.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QueryPayImpl_3", "ebg-aqap-banks-fbbk-api"),
                    rspCode, rspMsg);
        }
        // The response wraps the list that was passed in, so the caller's PaymentInfo objects
        // already carry the new state.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constant.TR_CODE_QUERY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账交易结果查询", "QueryPayImpl_4", "ebg-aqap-banks-fbbk-api");
    }
}
