/*
 * Runs each bank job end to end against a BankServer started on a free port, and feeds hand-made
 * sealed replies straight to the parse methods. All tests share one temporary folder, one server
 * and one metadata object, and several of them pay from account A, so detail counts are checked
 * with at least rather than exactly. reply builds a reply sealed to the merchant and signed with a
 * chosen key file, and payment builds a transfer to B.
 */
package kd.ebg.aqap.banks.fbbk.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.fbbk.api.services.detail.DetailImpl;
import kd.ebg.aqap.banks.fbbk.api.services.payment.PayImpl;
import kd.ebg.aqap.banks.fbbk.api.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.fbbk.api.services.payment.QueryPayImpl;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Packer;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import standin.BankServer;
import standin.HostExample;

/**
 * Each job runs through the host stand-in's doBiz against the bank's stand-in, in this process.
 * A, B and C take part in payments; D, with a negative balance, is only read.
 */
class FBBKJobsTest {

    /**
     * Opening balances come from the CSV written in startBank: A 1000.00, B and C 0.00, D -12.34.
     */
    static final String A = "6200000000001", B = "6200000000002", C = "6200000000003", D = "6200000000004";
    static final LocalDate TODAY = LocalDate.now();

    /**
     * It is static so the folder exists before startBank and is shared by every test.
     */
    @TempDir
    static Path folder;
    static BankServer bank;
    static FBBKMetaDataImpl metaData;

    @BeforeAll
    static void startBank() throws IOException {
        // Only accounts.csv is written here; the four key files that the tests and the login
        // settings name are expected in this folder too.
        Path accounts = Files.writeString(folder.resolve("accounts.csv"),
                A + ",A,CNY,1000.00\n" + B + ",B,CNY,0.00\n" + C + ",C,CNY,0.00\n" + D + ",D,CNY,-12.34\n");
        bank = new BankServer(folder, accounts, "100001");
        int port;
        // Port 0 lets the system pick a free port; the socket closes at once so the bank can bind
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        bank.start(port);
        // These are the login keys the metadata test expects, in that order. The two key paths are
        // the files Packer and Parser read for the merchant side.
        metaData = HostExample.start(Map.of("ip", "localhost", "port", String.valueOf(port), "app_id", "100001",
                "channel_id", "KD", "branch_id", "0801",
                "merchant_private_key", folder.resolve("merchant_private.key").toString(),
                "bank_public_key", folder.resolve("bank_public.key").toString()));
    }

    @AfterAll
    static void stopBank() {
        bank.stop();
    }

    /**
     * A response as the bank would send it, or signed with another key.
     */
    static String reply(String code, JSONObject data, String signKey) throws IOException {
        // The reply is sealed to merchant_public.key so decryptAndSignCheck can open it with the
        // merchant private key. Signing with bank_private.key gives a valid reply; signing with
        // merchant_private.key makes the bank-key check fail.
        JSONObject answer = new JSONObject();
        answer.put("ret_code", code);
        answer.put("ret_msg", "bank says");
        answer.put("data", data);
        return Packer.seal(answer.toJSONString(), "100001", Packer.publicKey(folder.resolve("merchant_public.key").toString()),
                Packer.privateKey(folder.resolve(signKey).toString()));
    }

    static PaymentInfo payment(String payer, String amount, LocalDateTime bookingTime) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setAccNo(payer);
        paymentInfo.setIncomeAccNo(B);
        paymentInfo.setAmount(new BigDecimal(amount));
        paymentInfo.setExplanation("");
        paymentInfo.setBookingTime(bookingTime);
        return paymentInfo;
    }

    @Test
    void metadataHasItsLoginEntriesAndExactlyTheTwoKeyUploads() {
        metaData.getBankLoginConfig();
        List<BankLoginConfig> configs = metaData.getBankLoginConfig();
        assertEquals(List.of("ip", "port", "app_id", "channel_id", "branch_id", "merchant_private_key", "bank_public_key"),
                configs.stream().map(BankLoginConfig::getKey).collect(Collectors.toList()));
        // Two of the seven entries, the key uploads, have type pgp_config; index 6 is
        // bank_public_key.
        assertEquals(2, configs.stream().filter(c -> "pgp_config".equals(c.getType())).count());
        assertEquals("upload", configs.get(6).getInputType());
        assertEquals("GB18030", metaData.getCharSet());
    }

    @Test
    void balanceReadsCentsWithTrailingSign() throws IOException {
        // D goes through the server, and its negative opening balance must come back as both
        // current and available balance.
        BalanceInfo info = HostExample.balance(D, null, null).getBalances().get(0);
        assertEquals(new BigDecimal("-12.34"), info.getCurrentBalance());
        assertEquals(new BigDecimal("-12.34"), info.getAvailableBalance());
        assertEquals("CNY", info.getBankCurrency());
        assertEquals(D, info.getBankAcnt().getAccNo());
        // bookAmt 1234+ is read as cents with a trailing sign, so 1234 cents, positive, gives
        // 12.34. The empty avaibleAmt must give a null available balance.
        JSONObject data = JSONObject.parseObject("{\"acctBalanceList\":[{\"acctBalance\":[{\"acct\":\"" + A
                + "\",\"ccy\":\"RMB\",\"bookAmt\":\"1234+\",\"avaibleAmt\":\"\"}]}]}");
        BankBalanceRequest request = new BankBalanceRequest();
        request.setBankAcntList(List.of(new BankAcnt(A, "A", "CNY")));
        info = new BalanceImpl().parse(request, reply(Constant.RET_CODE_SUCCESS, data, "bank_private.key")).getBalances().get(0);
        assertEquals(new BigDecimal("12.34"), info.getCurrentBalance());
        assertNull(info.getAvailableBalance());
    }

    @Test
    void dayEndBalanceGivesEachDay() throws IOException {
        List<BalanceInfo> days = HostExample.balance(D, TODAY.minusDays(2), TODAY).getBalances();
        // The range from two days ago to today counts both ends: three balances, the last stamped
        // at the start of today.
        assertEquals(3, days.size());
        assertEquals(TODAY.atStartOfDay(), days.get(2).getBalanceDateTime());
        assertEquals(new BigDecimal("-12.34"), days.get(0).getCurrentBalance());
    }

    @Test
    void bankErrorCodeBecomesExceptionWithCodeAndMessage() {
        // Account 999 is not in the CSV, so the bank answers with an error code; the message must
        // carry both that code and the account.
        RuntimeException e = assertThrows(RuntimeException.class, () -> HostExample.balance("999", null, null));
        assertTrue(e.getMessage().contains("060101B00000000003") && e.getMessage().contains("999"), e.getMessage());
    }

    @Test
    void responseWithBadSignatureIsRefused() throws IOException {
        // Signed with the merchant's key instead of the bank's, so verification fails and
        // BalanceImpl.parse must wrap the IOException.
        String forged = reply(Constant.RET_CODE_SUCCESS, new JSONObject(), "merchant_private.key");
        RuntimeException e = assertThrows(RuntimeException.class, () -> new BalanceImpl().parse(new BankBalanceRequest(), forged));
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void detailsComeBackWholeOverSeveralPages() throws Exception {
        // 101 one-cent payments from A, which the test name expects to span several pages.
        for (int i = 0; i < 101; i++) {
            new PayImpl().doBiz(new BankPayRequest(List.of(payment(A, "0.01", null))));
        }
        List<DetailInfo> rows = HostExample.detail(A, TODAY, TODAY).getDetails();
        assertTrue(rows.size() >= 101, "rows: " + rows.size());
        // Distinct detail numbers across all rows show that the pages join without repeating a
        // row.
        assertEquals(rows.size(), rows.stream().map(DetailInfo::getBankDetailNo).distinct().count());
        assertTrue(HostExample.detail(D, TODAY, TODAY).getDetails().isEmpty());
    }

    @Test
    void repeatedReceiptNumbersGetSuffixAndDebitNeedsNoRemark() throws IOException {
        JSONObject row = JSONObject.parseObject("{\"ref_no\":\"R1\",\"txnDate\":\"2026-01-02\",\"tranTime\":\"10:00:00\","
                + "\"flag\":\"CR\",\"tranAmt\":\"5.00\",\"peerAcct\":\"P\",\"remark\":\"x\"}");
        // count says 2 while three rows follow; the two identical R1 credits exercise the receipt
        // suffix.
        JSONObject data = JSONObject.parseObject("{\"count\":\"2\",\"transDetail\":{}}");
        JSONObject debit = JSONObject.parseObject("{\"ref_no\":\"R2\",\"txnDate\":\"2026-01-02\",\"tranTime\":\"10:00:00\","
                + "\"flag\":\"DR\",\"tranAmt\":\"5.00\",\"peerAcct\":\"P\"}");
        data.getJSONObject("transDetail").put("payDetail", new JSONArray(List.of(row, row, debit)));
        BankDetailRequest request = new BankDetailRequest();
        request.setAcnt(new BankAcnt(A, "A", "CNY"));
        DetailImpl detail = new DetailImpl();
        // parse is called directly, so the page is set by hand.
        detail.setCurrentPage("1");
        List<DetailInfo> rows = detail.parse(request, reply(Constant.RET_CODE_SUCCESS, data, "bank_private.key")).getDetails();
        // The second copy of R1 gets its receipt number with -0001 appended; the debit row has no
        // remark field yet still parses.
        assertEquals(rows.get(0).getReceiptNo() + "-0001", rows.get(1).getReceiptNo());
        assertEquals(new BigDecimal("5.00"), rows.get(2).getDebitAmount());
    }

    @Test
    void paymentMovesBothBalancesAndIsFollowedUp() throws Exception {
        BigDecimal before = HostExample.balance(B, null, null).getBalances().get(0).getCurrentBalance();
        // The amount 12.349 must move B by 12.34, so it is cut to cents rather than rounded half
        // up, which would give 12.35. The remark 货款_KD_0042 must split into explanation 货款 and
        // sequence ID 0042.
        PaymentInfo paid = HostExample.pay(A, B, "B", new BigDecimal("12.349"), "货款_KD_0042", null);
        assertEquals(PaymentState.SUCCESS, paid.getState());
        assertEquals(new BigDecimal("12.34"), HostExample.balance(B, null, null).getBalances().get(0).getCurrentBalance().subtract(before));
        // The debit row is found by the bankRefID the payment saved, the same reference
        // QueryPayImpl sends as ref_no.
        DetailInfo debit = HostExample.detail(A, TODAY, TODAY).getDetails().stream()
                .filter(r -> paid.getBankRefID().equals(r.getBankDetailNo())).findFirst().orElseThrow();
        assertEquals(new BigDecimal("12.34"), debit.getDebitAmount());
        assertEquals("0042", debit.getPayBankDetailSeqID());
        assertEquals("货款", debit.getExplanation());
    }

    @Test
    void bookingTimeAheadStaysSubmitedAndOneGoneByPaysNow() throws Exception {
        // Booked an hour ahead, the payment stays SUBMITED and is marked as a booking.
        PaymentInfo booked = HostExample.pay(A, B, "B", BigDecimal.ONE, "", LocalDateTime.now().plusHours(1));
        assertEquals(PaymentState.SUBMITED, booked.getState());
        assertTrue(booked.isBookPay());
        PaymentInfo late = payment(A, "1", LocalDateTime.now().minusHours(1));
        String sent = new PayImpl().pack(new BankPayRequest(List.of(late)));
        // Opens the packed request with the bank's private key and the merchant's public key, the
        // reverse of reply, to read the body the bank would see.
        JSONObject body = JSONObject.parseObject(Parser.open(sent, Packer.privateKey(folder.resolve("bank_private.key").toString()),
                Packer.publicKey(folder.resolve("merchant_public.key").toString()))).getJSONObject("body");
        // A booking time that has already passed is sent as delay_time N, and the payment is no
        // longer a booking.
        assertEquals("N", body.getString("delay_time"));
        assertFalse(late.isBookPay());
    }

    @Test
    void refusedPaymentIsUnknownThenFailsWithReason() {
        // C starts at 0.00, so 1000000 cannot be paid; the payment stays UNKNOWN until the status
        // query reads the refusal and its reason.
        BankPayRequest request = new BankPayRequest(List.of(payment(C, "1000000", null)));
        new PayImpl().doBiz(request);
        assertEquals(PaymentState.UNKNOWN, request.getPaymentInfos().get(0).getState());
        // The same request goes to the query, so the query uses the reference the payment step
        // saved on it.
        new QueryPayImpl().doBiz(request);
        assertEquals(PaymentState.FAIL, request.getPaymentInfos().get(0).getState());
        assertEquals("余额不足", request.getPaymentInfos().get(0).getStateMessage());
    }

    @Test
    void statusQueryStateOfEachCode() throws IOException {
        assertEquals(PaymentState.FAIL, HostExample.queryPay("NO_SUCH_REF").getState());
        BankPayRequest request = new BankPayRequest(List.of(new PaymentInfo()));
        // One request is reused and each parse overwrites the state, so each assert checks only
        // the latest code. data may be null for these codes because only the success code reads
        // it.
        new QueryPayImpl().parse(request, reply(Constant.RET_CODE_DEALING, null, "bank_private.key"));
        assertEquals(PaymentState.SUBMITED, request.getPaymentInfos().get(0).getState());
        new QueryPayImpl().parse(request, reply("999999", null, "bank_private.key"));
        assertEquals(PaymentState.UNKNOWN, request.getPaymentInfos().get(0).getState());
    }

    @Test
    void pretreatmentRoutesTransfersToPayImplAndRefusesOthers() {
        PaymentInfo transfer = new PaymentInfo();
        transfer.setSubBizType("pay");
        new PretreatmentImpl().appendData(transfer);
        // subBizType pay routes to PayImpl by class name; any other type, here salary, must be
        // refused with the type in the message.
        assertEquals(PayImpl.class.getName(), transfer.getImplClassName());
        PaymentInfo other = new PaymentInfo();
        other.setSubBizType("salary");
        RuntimeException e = assertThrows(RuntimeException.class, () -> new PretreatmentImpl().appendData(other));
        assertTrue(e.getMessage().contains("salary"));
    }
}
