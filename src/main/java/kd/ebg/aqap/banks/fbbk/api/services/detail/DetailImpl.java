/*
 * Builds the bank's current-account transaction detail query for one account and currency over a
 * date range, one page of 100 rows at a time, and turns each decrypted reply into DetailInfo
 * records. Paging state is shared between the two steps through the inherited current-page and
 * last-page accessors: pack turns page "0" into "1", and parse marks the page as last unless the
 * reported total exceeds the rows already covered, in which case it moves to the next page. Each
 * parsed row also gets a receipt number from MatchRule, with a numbered suffix for repeats within
 * the same reply.
 */
package kd.ebg.aqap.banks.fbbk.api.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Packer;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Parser;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * @Description 活期账户明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
    /**
     * Rows asked for per page; parse uses the same value to decide whether more pages remain, so
     * both sides must agree.
     */
    private final int PAGE_SIZE = 100;
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Sets the endpoint path before the base class configures the rest of the connection.
        factory.setUri("/openApi/curDetQryYQAPI");
        super.configFactory(factory);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt bankAcnt = bankDetailRequest.getAcnt();
        JSONObject headJson = Packer.packHeader();
        JSONObject bodyJson = new JSONObject();

        //账户数组
        JSONObject accountArray = new JSONObject();
        // Sent as one JSON object holding a single account, not as a JSON array.
        accountArray.put("account", bankAcnt.getAccNo());
        bodyJson.put("accountArray", accountArray);

        //币种数组
        JSONObject currencyArray = new JSONObject();
        currencyArray.put("currencyCode", bankDetailRequest.getBankCurrency());
        bodyJson.put("currencyArray", currencyArray);

        //起始日期
        bodyJson.put("beginDate",
                bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        //结束日期
        bodyJson.put("endDate",
                bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        //页码
        String currentPage = getCurrentPage();
        // Page "0" is treated as the first page and stored back, because parse reads the same
        // counter: left at 0 it would test the count against 0 and ask for page 1 next, fetching
        // the same rows twice.
        if (currentPage.equalsIgnoreCase("0")) {
            currentPage = "1";
            setCurrentPage(currentPage);
        }
        bodyJson.put("page", currentPage);
        bodyJson.put("pageSize", String.valueOf(this.PAGE_SIZE));

        //组织请求报文
        JSONObject reqJson = new JSONObject();
        reqJson.put("head", headJson);
        reqJson.put("body", bodyJson);
        String reqData = reqJson.toJSONString();
        //加密和签名
        try {
            // An encryption failure is logged and rethrown as a service exception, so no request
            // is sent.
            return Packer.encryptAndSign(reqData);
        } catch (IOException e) {
            logger.info("报文加密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String res) {
        // Defaults to the last page so that the no-data path, the error path and a missing count
        // all end paging; only the count check below clears it.
        setLastPage(true);
        // 解密报文
        String response;
        try {
            response = Parser.decryptAndSignCheck(res);
        } catch (IOException e) {
            logger.error("查询明细报文解密异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }

        List<DetailInfo> list = new ArrayList<>(16);
        BankResponse bankResponse = Parser.getResponse(response);
        // A no-data code gives an empty list rather than an error, while any code other than
        // success throws with the bank's code and message.
        if (Constant.RET_CODE_NO_DATA.equals(bankResponse.getResponseCode())) {
            return new EBBankDetailResponse(list);
        } else if (!Constant.RET_CODE_SUCCESS.equals(bankResponse.getResponseCode())) {
            String exMsg = String.format(ResManager.loadKDString("查询明细银行返回错误码：%1$s，错误信息：%2$s",
                    "DetailImpl_0", "ebg-aqap-banks-fbbk-api"),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(exMsg);
        }


        JSONObject resJson = JSONObject.parseObject(response);
        JSONObject resp = resJson.getJSONObject("data");

        // Example: a count of 250 on page 2 gives 250 > 200, so paging continues with page 3; on
        // page 3, 250 > 300 is false and the page stays the last one.
        String totalCount = resp.getString("count");
        if (StringUtils.isNotEmpty(totalCount)) {
            int i = Integer.parseInt(getCurrentPage());
            if (Integer.parseInt(totalCount) > i * PAGE_SIZE) {
                setLastPage(false);
                setCurrentPage(i + 1);
            }
        }

        JSONObject transDetail = resp.getJSONObject("transDetail");
        JSONArray jsonArr = transDetail.getJSONArray("payDetail");
        BankAcnt bankAcnt = bankDetailRequest.getAcnt();
        Map<String, Integer> countMap = new HashMap<>();
        for (int i = 0; i < jsonArr.size(); i++) {
            JSONObject json = jsonArr.getJSONObject(i);
            DetailInfo info = new DetailInfo();
            info.setAccName(bankAcnt.getAccName());
            info.setAccNo(bankAcnt.getAccNo());
            info.setOppAccName(json.getString("peerName"));
            String peerAcct = json.getString("peerAcct");
            info.setOppAccNo(peerAcct);
            info.setOppBankName(json.getString("peerBankName"));
            info.setCurrency(bankAcnt.getCurrency());
            //借贷标识，DR-借，CR-贷；
            String flag = json.getString("flag");
            String tranAmt = json.getString("tranAmt");
            // Only "DR" is booked as a debit; any other flag, including a missing one, is booked
            // as a credit. new BigDecimal throws if tranAmt is missing or not numeric.
            if (flag != null && StringUtils.equals("DR", flag)) {
                info.setDebitAmount(new BigDecimal(tranAmt));
                info.setCreditAmount(BigDecimal.ZERO);
            } else {
                info.setDebitAmount(BigDecimal.ZERO);
                info.setCreditAmount(new BigDecimal(tranAmt));
            }

            info.setTransDate(
                    LocalDate.parse(json.getString("txnDate"), DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            // The date and time strings are joined with no separator, so a txnDate in yyyy-MM-dd
            // followed by a tranTime in HH:mm:ss matches the combined pattern.
            info.setTransTime(LocalDateTime.parse(json.getString("txnDate") + json.getString("tranTime"),
                    DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm:ss")));
            String bookAmt = json.getString("bookAmt");
            // The balance is left unset when bookAmt is absent or empty.
            if (StringUtils.isNotEmpty(bookAmt)) {
                info.setBalance(new BigDecimal(bookAmt));
            }


            String summary = json.getString("remark");
            String bankDetailNo = json.getString("ref_no");
            // ref_no doubles as the bank detail number and as a provisional receipt number, which
            // is replaced at the end of the loop.
            info.setBankDetailNo(bankDetailNo);

            info.setExplanation(summary);
            // Only debit rows (credit equal to zero) are checked for the "_KD_" marker; a missing
            // remark has none.
            if (info.getCreditAmount().compareTo(BigDecimal.ZERO) == 0) {

                if (summary != null && summary.contains("_KD_")) {
                    // BizNoUtil extracts the identifier from the remark; if that still contains
                    // "_KD_", only its last four characters are kept as the payment sequence id.
                    String kDRetFlag = BizNoUtil.getId(summary);
                    if (kDRetFlag.contains("_KD_")) {
                        kDRetFlag = kDRetFlag.substring(kDRetFlag.length() - 4);
                    }

                    info.setPayBankDetailSeqID(kDRetFlag);//扣款
                    // The remark shown as the explanation is replaced by the message part that
                    // BizNoUtil separates from the identifier.
                    String exp = BizNoUtil.getMsg(summary);
                    info.setExplanation(exp);
                }

            }

            info.setReceiptNo(bankDetailNo);
            //拼接组装json
            String transferDate = LocalDateUtil.formatDate(info.getTransDate());
            // These identifying fields are both passed to MatchRule and stored on the record via
            // setJsonMap.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serialNo", bankDetailNo);
            jsonObject.put("transDate", transferDate);
            jsonObject.put("tranAmt", tranAmt);
            jsonObject.put("accNo", bankAcnt.getAccNo());
            jsonObject.put("cdFlag", flag);//（借贷标识）
            jsonObject.put("oppAccNo", peerAcct);

            String receiptNo = MatchRule.getInstance().getReceiptNo(bankAcnt.getAccNo(), transferDate,
                    jsonObject.toJSONString());
            // countMap exists only for this call, so numbering restarts on each page. The first
            // occurrence keeps the plain receipt number and starts its counter at 0; the second
            // gets "-0001", the third "-0002".
            if (countMap.containsKey(receiptNo)) {
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo += "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            info.setJsonMap(jsonObject.toJSONString());
            info.setReceiptNo(receiptNo);

            list.add(info);
        }
        return new EBBankDetailResponse(list);
    }

    @Override
    public boolean isSupportPage() {
        // Declares paged querying, which depends on the page state kept by pack and parse.
        return true;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Business code that identifies the detail query.
        return Constant.TR_CODE_DETAIL;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("活期账户明细查询", "DetailImpl_1",
                "ebg-aqap-banks-fbbk-api");
    }

}
