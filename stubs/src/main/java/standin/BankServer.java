package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Packer;
import kd.ebg.aqap.banks.fbbk.api.services.utils.Parser;

/**
 * Stand-in for the bank's open API server, which can't be had here. It serves the five uris of
 * the bank version over plain HTTP, checks and decrypts each request as Packer makes it, answers
 * encrypted and signed as Parser reads it, and does the work on an in-memory ledger seeded from
 * an accounts file.
 * <p>
 * Usage: BankServer PORT KEY_FOLDER ACCOUNTS_FILE MERCHANT_NO. The key folder gets the two RSA key
 * pairs if it lacks them; the host's upload entries point at merchant_private.key and
 * bank_public.key there.
 */
public class BankServer {

    static final Charset CHARSET = Charset.forName(Constant.CHARSET);
    static final String BAD_SIGN = "060101B00000000001";
    static final String BAD_MERCHANT = "060101B00000000002";
    static final String BAD_REQUEST = "060101B00000000003";
    static final String REFUSED = "060101B00000000004";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final String merchantNo;
    private final PrivateKey bankKey;
    private final PublicKey merchantKey;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private HttpServer server;

    public BankServer(Path keyFolder, Path accountsFile, String merchantNo) throws IOException {
        this.merchantNo = merchantNo;
        Files.createDirectories(keyFolder);
        for (String owner : new String[]{"merchant", "bank"}) {
            if (!Files.exists(keyFolder.resolve(owner + "_private.key"))) {
                KeyPair pair = newKeyPair();
                Files.writeString(keyFolder.resolve(owner + "_private.key"), base64(pair.getPrivate().getEncoded()));
                Files.writeString(keyFolder.resolve(owner + "_public.key"), base64(pair.getPublic().getEncoded()));
            }
        }
        bankKey = Packer.privateKey(keyFolder.resolve("bank_private.key").toString());
        merchantKey = Packer.publicKey(keyFolder.resolve("merchant_public.key").toString());
        for (String[] line : readAccounts(accountsFile)) {
            accounts.put(line[0], new Account(line[0], line[1], line[2], new BigDecimal(line[3])));
        }
    }

    public static void main(String[] args) throws IOException {
        new BankServer(Path.of(args[1]), Path.of(args[2]), args[3]).start(Integer.parseInt(args[0]));
        System.out.println("bank stand-in listening on port " + args[0]);
    }

    /**
     * The accounts file: number, name, currency and opening balance a line; '#' starts a comment.
     */
    public static List<String[]> readAccounts(Path file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line.split(","));
            }
        }
        return lines;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/openApi/", exchange -> {
            byte[] reply = handle(exchange.getRequestURI().getPath(),
                    new String(exchange.getRequestBody().readAllBytes(), CHARSET)).getBytes(CHARSET);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Opens the request's envelope, serves it and seals the answer for the merchant.
     */
    synchronized String handle(String uri, String request) throws IOException {
        JSONObject answer;
        if (!merchantNo.equals(JSONObject.parseObject(request).getString("app_id"))) {
            answer = answer(BAD_MERCHANT, "商户号不存在", null);
        } else {
            try {
                JSONObject body = JSONObject.parseObject(Parser.open(request, bankKey, merchantKey)).getJSONObject("body");
                settleDuePayments();
                answer = serve(uri.substring(uri.lastIndexOf('/') + 1), body);
            } catch (IOException e) {
                answer = answer(BAD_SIGN, "验签失败", null);
            }
        }
        return Packer.seal(answer.toJSONString(), merchantNo, merchantKey, bankKey);
    }

    private JSONObject serve(String trCode, JSONObject body) {
        switch (trCode) {
            case Constant.TR_CODE_BALANCE:
                return balance(body.getString("queryParameter"));
            case Constant.TR_CODE_HIS_BALANCE:
                return dayBalances(body.getString("account"), LocalDate.parse(body.getString("beginDate")),
                        LocalDate.parse(body.getString("endDate")));
            case Constant.TR_CODE_DETAIL:
                return details(body);
            case Constant.TR_CODE_PAYMENT:
                return transfer(body);
            case Constant.TR_CODE_QUERY_PAY:
                return status(body.getString("ref_no"));
            default:
                return answer(BAD_REQUEST, "未知交易：" + trCode, null);
        }
    }

    private JSONObject balance(String accNo) {
        Account account = accounts.get(accNo);
        if (account == null) {
            return answer(BAD_REQUEST, "账号不存在：" + accNo, null);
        }
        JSONObject entry = new JSONObject();
        entry.put("acct", accNo);
        entry.put("ccy", "CNY".equals(account.currency) ? "RMB" : account.currency);
        entry.put("bookAmt", signedCents(account.balance));
        entry.put("avaibleAmt", signedCents(account.balance));
        return balanceList(entry);
    }

    private JSONObject dayBalances(String accNo, LocalDate from, LocalDate to) {
        Account account = accounts.get(accNo);
        if (account == null) {
            return answer(BAD_REQUEST, "账号不存在：" + accNo, null);
        }
        JSONObject[] days = from.datesUntil(to.plusDays(1)).map(day -> {
            String closing = account.opening.toPlainString();
            for (JSONObject row : account.rows) {
                if (row.getString("txnDate").compareTo(day.toString()) <= 0) {
                    closing = row.getString("bookAmt");
                }
            }
            JSONObject entry = new JSONObject();
            entry.put("entrydate", day.format(DAY));
            entry.put("bookAmt", closing);
            entry.put("useAmt", closing);
            entry.put("cur", account.currency);
            return entry;
        }).toArray(JSONObject[]::new);
        return balanceList(days);
    }

    private JSONObject balanceList(JSONObject... entries) {
        JSONObject acctBalance = new JSONObject();
        acctBalance.put("acctBalance", new JSONArray(List.of((Object[]) entries)));
        JSONObject data = new JSONObject();
        data.put("acctBalanceList", new JSONArray(List.of(acctBalance)));
        return answer(Constant.RET_CODE_SUCCESS, "交易成功", data);
    }

    private JSONObject details(JSONObject body) {
        String accNo = body.getJSONObject("accountArray").getString("account");
        Account account = accounts.get(accNo);
        if (account == null) {
            return answer(BAD_REQUEST, "账号不存在：" + accNo, null);
        }
        String from = LocalDate.parse(body.getString("beginDate"), DAY).toString();
        String to = LocalDate.parse(body.getString("endDate"), DAY).toString();
        List<JSONObject> rows = account.rows.stream()
                .filter(r -> r.getString("txnDate").compareTo(from) >= 0 && r.getString("txnDate").compareTo(to) <= 0)
                .toList();
        if (rows.isEmpty()) {
            return answer(Constant.RET_CODE_NO_DATA, "查询无记录", null);
        }
        int pageSize = body.getIntValue("pageSize");
        int first = Math.min((body.getIntValue("page") - 1) * pageSize, rows.size());
        JSONObject transDetail = new JSONObject();
        transDetail.put("payDetail", new JSONArray(new ArrayList<>(rows.subList(first, Math.min(first + pageSize, rows.size())))));
        JSONObject data = new JSONObject();
        data.put("count", String.valueOf(rows.size()));
        data.put("transDetail", transDetail);
        return answer(Constant.RET_CODE_SUCCESS, "交易成功", data);
    }

    /**
     * A payment with a delay_time still ahead waits until then; any other is carried out at once.
     */
    private JSONObject transfer(JSONObject body) {
        Payment payment = new Payment(body);
        String delay = body.getString("delay_time");
        if (!"N".equals(delay)) {
            payment.due = LocalDateTime.parse(delay, DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss"));
        }
        payments.put(payment.refNo, payment);
        if (payment.due != null && payment.due.isAfter(LocalDateTime.now())) {
            return answer(Constant.RET_CODE_SUCCESS, "预约交易已受理", null);
        }
        carryOut(payment);
        return "refused".equals(payment.status) ? answer(REFUSED, payment.reason, null)
                : answer(Constant.RET_CODE_SUCCESS, "交易成功", null);
    }

    private void settleDuePayments() {
        for (Payment payment : payments.values()) {
            if (payment.status == null && !payment.due.isAfter(LocalDateTime.now())) {
                carryOut(payment);
            }
        }
    }

    private void carryOut(Payment payment) {
        JSONObject body = payment.body;
        Account payer = accounts.get(body.getString("payer_acct"));
        BigDecimal amount = new BigDecimal(body.getString("tran_amt"));
        if (payer == null) {
            payment.refuse("付款账号不存在：" + body.getString("payer_acct"));
        } else if (payer.balance.compareTo(amount) < 0) {
            payment.refuse("余额不足");
        } else {
            Account payee = accounts.get(body.getString("payee_acct"));
            payer.post("DR", amount, payment, body.getString("payee_acct"), body.getString("payee_name"),
                    body.getString("payee_rcv_bank"));
            if (payee != null) {
                payee.post("CR", amount, payment, payer.number, payer.name, "本行");
            }
            payment.status = "done";
        }
    }

    private JSONObject status(String refNo) {
        Payment payment = payments.get(refNo);
        if (payment == null) {
            return answer(Constant.RET_CODE_NO_DATA, "查询无记录", null);
        }
        if (payment.status == null) {
            return answer(Constant.RET_CODE_DEALING, "正在处理中", null);
        }
        JSONObject data = new JSONObject();
        data.put("ref_no", refNo);
        data.put("tran_status", payment.status);
        data.put("reason", payment.reason);
        return answer(Constant.RET_CODE_SUCCESS, "交易成功", data);
    }

    private static JSONObject answer(String code, String message, JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("ret_code", code);
        answer.put("ret_msg", message);
        answer.put("data", data);
        return answer;
    }

    /**
     * Cents with a trailing sign: 123.45 gives "12345+".
     */
    private static String signedCents(BigDecimal amount) {
        return amount.abs().movePointRight(2).setScale(0).toPlainString() + (amount.signum() < 0 ? "-" : "+");
    }

    private static KeyPair newKeyPair() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String base64(byte[] key) {
        return Base64.getEncoder().encodeToString(key);
    }

    private static class Account {
        final String number;
        final String name;
        final String currency;
        final BigDecimal opening;
        BigDecimal balance;
        final List<JSONObject> rows = new ArrayList<>();

        Account(String number, String name, String currency, BigDecimal opening) {
            this.number = number;
            this.name = name;
            this.currency = currency;
            this.opening = opening;
            this.balance = opening;
        }

        void post(String flag, BigDecimal amount, Payment payment, String peerAcct, String peerName, String peerBank) {
            balance = "DR".equals(flag) ? balance.subtract(amount) : balance.add(amount);
            LocalDateTime now = LocalDateTime.now();
            JSONObject row = new JSONObject();
            row.put("ref_no", payment.refNo);
            row.put("txnDate", now.toLocalDate().toString());
            row.put("tranTime", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            row.put("flag", flag);
            row.put("tranAmt", amount.toPlainString());
            row.put("bookAmt", balance.toPlainString());
            row.put("peerAcct", peerAcct);
            row.put("peerName", peerName);
            row.put("peerBankName", peerBank);
            row.put("remark", payment.body.getString("postscript"));
            rows.add(row);
        }
    }

    private static class Payment {
        final JSONObject body;
        final String refNo;
        LocalDateTime due;
        String status;
        String reason;

        Payment(JSONObject body) {
            this.body = body;
            this.refNo = body.getString("ref_no");
        }

        void refuse(String why) {
            status = "refused";
            reason = why;
        }
    }
}
