/*
 * Queries the current balance of one account. configFactory points the connection at the balance
 * URI. pack builds a head/body JSON request for the account, then encrypts and signs it through
 * Packer. parse decrypts and verifies the reply through Parser, rejects any return code other than
 * the success code, and turns each entry of data.acctBalanceList into a BalanceInfo. Amounts
 * arrive as strings with a trailing sign and are divided by 100 into signed decimals.
 */
package kd.ebg.aqap.banks.fbbk.api.services.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Packer;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/openApi/balanceQuery");
        super.configFactory(factory);
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {

        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();

        JSONObject headJson = Packer.packHeader();

        JSONObject bodyJson = new JSONObject();
        //body内容
        bodyJson.put("queryType", "3");           //查询类型字段queryType： 1：卡号 2：客户号 3：账号
        bodyJson.put("accountType", "");          //账户类型字段accountType：02 银行卡账号  03 帐户号
        bodyJson.put("queryParameter", bankAcnt.getAccNo());   //查询参数字段queryParameter：账号或者客户号
        // Only page 1 with at most 25 rows is requested, and the last-page fields stay empty, so
        // no follow-up page is asked for.
        bodyJson.put("maxReNum", "25");            //最大返回条数maxReNum
        bodyJson.put("pageNo", "1");              //页号pageNo：默认为1
        bodyJson.put("lastPageLineAcct", "");     //上一页最后一条数据,账号
        bodyJson.put("lastPageLineCcy", "");      //上一页最后一条数据,币种
        bodyJson.put("lastPageLineMark", "");     //上一页最后一条数据,借贷标志

        //组报文
        JSONObject reqJson = new JSONObject();
        reqJson.put("head", headJson);
        reqJson.put("body", bodyJson);

        String reqData = reqJson.toJSONString();
        //加密加签
        try {
            // An IOException from encryption is logged and rethrown as a service exception, so
            // pack never returns an unencrypted message.
            return Packer.encryptAndSign(reqData);
        } catch (IOException e) {
            logger.info("余额报文加密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        //解密验签
        String response;
        try {
            // Decryption and the signature check come first; the return code and the body are read
            // only from the decrypted text.
            response = Parser.decryptAndSignCheck(responseStr);
        } catch (IOException e) {
            logger.error("查询余额报文解密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }

        //统一返回
        BankResponse bankResponse = Parser.getResponse(response);
        // Any return code other than 000000 stops parsing, and the error tip carries the bank's
        // message and code.
        if (!Constant.RET_CODE_SUCCESS.equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    ShowTipUtil.getResponseErrorTips(bankResponse.getResponseMessage(), bankResponse.getResponseCode()));
        }

        //body体内容
        JSONObject resJson = JSONObject.parseObject(response);
        // The body is read again from the same decrypted text; data and acctBalanceList are only
        // reached after a success code.
        JSONObject resp = resJson.getJSONObject("data");
        JSONArray acctBalanceList = resp.getJSONArray("acctBalanceList");

        //响应报文 data 内容
        List<BalanceInfo> balanceInfoList = new ArrayList<>(1);
        for (int i = 0; i < acctBalanceList.size(); i++) {
            BalanceInfo balanceInfo = new BalanceInfo();
            JSONObject acctBalance = acctBalanceList.getJSONObject(i);
            // Only the first element of each inner acctBalance array is read; any later elements
            // are ignored.
            JSONObject detail = acctBalance.getJSONArray("acctBalance").getJSONObject(0);

            //响应报文 data对应 acctBalance 内容
            String acct = detail.getString("acct");                             //账号
            String ccy = detail.getString("ccy");                               //币种类型
            String bookAmt = detail.getString("bookAmt");                       //余额
            // Amounts carry a trailing sign: "12345+" becomes "12345" and "12345-" becomes
            // "-12345". Any other non-empty value is made negative; an empty one stays empty.
            if(bookAmt.endsWith("+")) {
                bookAmt = bookAmt.replace("+","");
            }else if (StringUtils.isNotEmpty(bookAmt)) {
                bookAmt = "-" + bookAmt.replace("-","");
            }
            String avaibleAmt = detail.getString("avaibleAmt");                 //可用余额
            if(avaibleAmt.endsWith("+")) {
                avaibleAmt = avaibleAmt.replace("+","");
            }else if (StringUtils.isNotEmpty(avaibleAmt)) {
                avaibleAmt = "-" + avaibleAmt.replace("-","");
            }

            //封装余额信息
            balanceInfo.setBalanceDateTime(LocalDateTime.now());                   //当前时间
            if (StringUtils.isNotEmpty(avaibleAmt)) {
                // Worked example: "12345-" becomes "-12345" above, and -12345 / 100 gives -123.45.
                // Dividing by 100 always gives an exact decimal, so divide needs no rounding mode.
                // An empty amount leaves the field unset rather than zero.
                balanceInfo.setAvailableBalance(new BigDecimal(avaibleAmt).divide(new BigDecimal(100)));        //可用余额
            }
            if (StringUtils.isNotEmpty(bookAmt)) {
                balanceInfo.setCurrentBalance(new BigDecimal(bookAmt).divide(new BigDecimal(100)));            //账面余额
            }
            // The response's acct value and the request's account list are passed to the parent's
            // setBankAcnt to pick the matching account.
            setBankAcnt(balanceInfo, bankBalanceRequest.getBankAcntList(), acct);                  //匹配银行账号

            //匹配币种类型
            if ("RMB".equalsIgnoreCase(ccy)) {
                // RMB is mapped to CNY before setBankCurrency; every other code passes through
                // unchanged.
                ccy = "CNY";
            }
            setBankCurrency(balanceInfo, ccy);                          //设置标准币种

            balanceInfoList.add(balanceInfo);
        }

        return new EBBankBalanceResponse(balanceInfoList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 二次开发时，具体的业务模块各自对应不同的接口码。如查询余额、明细、代发、预算查询等
     */
    @Override
    public String getBizCode() {
        return Constant.TR_CODE_BALANCE;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "BalanceImpl_1", "ebg-aqap-banks-fbbk-api");
    }
}
