/*
 * Queries the day-end balances of one account over a date range. pack sends the account with start
 * and end dates as yyyy-MM-dd, encrypted and signed by Packer. parse decrypts and verifies the
 * reply, rejects non-success return codes, and makes one BalanceInfo for every element of every
 * acctBalance array under data.acctBalanceList. Each entry's date becomes the balance time at
 * midnight, and amounts and currency are taken as the bank sends them.
 */
package kd.ebg.aqap.banks.fbbk.api.services.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Packer;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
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

/**
 * @desc: 用于获取账户历史余额信息，参照余额接口的流程，只是返回的是余额的历史结果列表。
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/openApi/dayBalQryYQAPI");          //  远程路径
        super.configFactory(factory);
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {

        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();

        JSONObject headJson = Packer.packHeader();

        JSONObject bodyJson = new JSONObject();
        //body内容
        bodyJson.put("account", bankAcnt.getAccNo());           //账号account
        // Both request dates use the dashed yyyy-MM-dd form, while entry dates in the reply are
        // parsed as yyyyMMdd.
        bodyJson.put("beginDate", bankBalanceRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));    //查询起始日期beginDate
        bodyJson.put("endDate", bankBalanceRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));        //查询结束日期endDate

        //组报文
        JSONObject reqJson = new JSONObject();
        reqJson.put("head", headJson);
        reqJson.put("body", bodyJson);

        String reqData = reqJson.toJSONString();
        //加密加签
        try {
            // An encryption failure is logged and rethrown as a service exception, so no
            // unencrypted message is returned.
            return Packer.encryptAndSign(reqData);
        } catch (IOException e) {
            logger.info("报文加密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        //解密验签
        String response;
        try {
            // The reply is decrypted and its signature checked before any field is read.
            response = Parser.decryptAndSignCheck(responseStr);
        } catch (IOException e) {
            logger.error("查询历史余额报文解密异常", e);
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
        JSONObject resp = resJson.getJSONObject("data");
        JSONArray acctBalanceList = resp.getJSONArray("acctBalanceList");

        List<BalanceInfo> balanceInfoList = new ArrayList<>(1);
        for (int i = 0; i < acctBalanceList.size(); i++) {
            // Unlike the current-balance parser, every element of each inner acctBalance array
            // becomes its own BalanceInfo.
            JSONArray jsonArray= acctBalanceList.getJSONObject(i).getJSONArray("acctBalance");
            for (int j = 0; j < jsonArray.size(); j++) {
                //响应报文 data对应 acctBalance 内容
                BalanceInfo balanceInfo = new BalanceInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                String entrydate = jsonObject.getString("entrydate");   //余额日期yyyymmdd
                String bookAmt = jsonObject.getString("bookAmt");       //账面余额
                String useAmt = jsonObject.getString("useAmt");         //可用余额
                String cur = jsonObject.getString("cur");

                //封装余额信息
                balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
                // The currency is set as returned, without the RMB-to-CNY mapping done in
                // BalanceImpl.
                balanceInfo.setBankCurrency(cur);
                // The balance time is midnight of entrydate; a value not in yyyyMMdd form throws
                // DateTimeParseException and ends the parse.
                balanceInfo.setBalanceDateTime(LocalDate.parse(entrydate, DateTimeFormatter.ofPattern("yyyyMMdd")).atStartOfDay());
                if (StringUtils.isNotEmpty(bookAmt)) {
                    // Amounts are used as returned, with no trailing-sign handling and no division
                    // by 100, unlike BalanceImpl; an empty string leaves the field unset.
                    balanceInfo.setCurrentBalance(new BigDecimal(bookAmt));
                }
                if (StringUtils.isNotEmpty(useAmt)) {
                    balanceInfo.setAvailableBalance(new BigDecimal(useAmt));
                }

                balanceInfoList.add(balanceInfo);
            }
        }

        return new EBBankBalanceResponse(balanceInfoList);
    }

    @Override
    public LocalDate limitDate() {
        return null;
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
        return Constant.TR_CODE_HIS_BALANCE;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("日终余额查询", "HisBalanceImpl_1", "ebg-aqap-banks-fbbk-api");
    }
}
