/*
 * Reads stubs/host.properties into a map, then builds the bank's metadata and sets it with those
 * values as the request context. That must happen before service() runs, because service() reads
 * the metadata back from the context. The first argument picks the job, whose printed result
 * follows. Each job builds a request and hands it to a new instance of the first class from
 * getBizImplClasses() that fits the job's interface. A payment first goes through the
 * pretreatment, which names the class that pays, and then through that class's default query
 * class. Accounts are looked up in stubs/accounts.csv, and an unlisted number gets an empty name
 * and CNY.
 */
package standin;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.ebg.aqap.banks.fbbk.api.FBBKMetaDataImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for the host platform's part, and no more: sets the bank login values from
 * stubs/host.properties, describes the bank, or runs one job through the classes that
 * getBizImplClasses() lists and prints what comes back.
 * <p>
 * Usage: HostExample metadata | balance ACC | hisbalance ACC FROM TO | detail ACC FROM TO
 * | pay PAYER PAYEE PAYEE_NAME AMOUNT [EXPLANATION] [BOOKING_TIME] | querypay REF_NO
 * (dates yyyy-MM-dd, booking time yyyy-MM-ddTHH:mm:ss).
 */
public class HostExample {

    static final Path ACCOUNTS = Path.of("stubs/accounts.csv");

    public static void main(String[] args) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of("stubs/host.properties"))) {
            properties.load(reader);
        }
        Map<String, String> values = new HashMap<>();
        properties.stringPropertyNames().forEach(key -> values.put(key, properties.getProperty(key)));
        FBBKMetaDataImpl metaData = start(values);
        switch (args[0]) {
            case "metadata":
                System.out.printf("bank: %s, version: %s (%s), protocol: %s, charset: %s, time-out: %d%n",
                        metaData.getBankName(), metaData.getBankVersionID(), metaData.getBankVersionName(),
                        metaData.getExchangeProtocol(), metaData.getCharSet(), metaData.getTimeOut());
                metaData.getBankLoginConfig().forEach(c -> System.out.printf("login entry: %s, %s, %s%n",
                        c.getKey(), c.getMlName().getDescription(), c.getType()));
                metaData.getBizImplClasses().forEach(c -> System.out.println("service: " + c.getName()));
                metaData.getPropertyConfig().getAllPropertyConfigItems().forEach(i -> System.out.println("property: " + i));
                System.out.println("detail unique rule: " + metaData.getDetailUniqueRule());
                break;
            case "balance":
                balance(args[1], null, null).getBalances().forEach(System.out::println);
                break;
            case "hisbalance":
                balance(args[1], LocalDate.parse(args[2]), LocalDate.parse(args[3])).getBalances().forEach(System.out::println);
                break;
            case "detail":
                detail(args[1], LocalDate.parse(args[2]), LocalDate.parse(args[3])).getDetails().forEach(System.out::println);
                break;
            case "pay":
                print(pay(args[1], args[2], args[3], new BigDecimal(args[4]), args.length > 5 ? args[5] : "",
                        args.length > 6 ? LocalDateTime.parse(args[6]) : null));
                break;
            case "querypay":
                print(queryPay(args[1]));
                break;
            default:
                System.out.println("unknown job: " + args[0]);
        }
    }

    /**
     * Loads the bank's metadata and sets it with the bank login values as the current request's.
     */
    public static FBBKMetaDataImpl start(Map<String, String> bankParameters) {
        FBBKMetaDataImpl metaData = new FBBKMetaDataImpl();
        metaData.baseConfigInit();
        metaData.metaDataInit();
        RequestContextUtils.setRequestContext(metaData, bankParameters);
        return metaData;
    }

    /**
     * The current balance, or the day-end balances when dates are given.
     */
    public static EBBankBalanceResponse balance(String accNo, LocalDate from, LocalDate to) throws IOException {
        BankBalanceRequest request = new BankBalanceRequest();
        request.setAcnt(account(accNo));
        request.setBankAcntList(List.of(request.getAcnt()));
        request.setStartDate(from);
        request.setEndDate(to);
        return from == null ? service(IBalance.class).doBiz(request) : service(IHisBalance.class).doBiz(request);
    }

    public static EBBankDetailResponse detail(String accNo, LocalDate from, LocalDate to) throws IOException {
        BankDetailRequest request = new BankDetailRequest();
        request.setAcnt(account(accNo));
        request.setBankCurrency(request.getAcnt().getCurrency());
        request.setStartDate(from);
        request.setEndDate(to);
        return service(IDetail.class).doBiz(request);
    }

    /**
     * The pretreatment names the payment's class; that class pays, then its query class follows up.
     */
    public static PaymentInfo pay(String payer, String payee, String payeeName, BigDecimal amount,
            String explanation, LocalDateTime bookingTime) throws IOException, ClassNotFoundException {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setSubBizType(PretreatmentTrace.SUB_BIZ_TYPE_PAY);
        paymentInfo.setAccNo(payer);
        paymentInfo.setAccName(account(payer).getAccName());
        paymentInfo.setIncomeAccNo(payee);
        paymentInfo.setIncomeAccName(payeeName);
        paymentInfo.setAmount(amount);
        paymentInfo.setExplanation(explanation);
        paymentInfo.setBookingTime(bookingTime);
        service(IPretreat.class).appendData(paymentInfo);
        IPay pay = newInstance(Class.forName(paymentInfo.getImplClassName()), IPay.class);
        BankPayRequest request = new BankPayRequest(List.of(paymentInfo));
        pay.doBiz(request);
        newInstance(pay.defaultQueryClass(), IQueryPay.class).doBiz(request);
        return paymentInfo;
    }

    public static PaymentInfo queryPay(String refNo) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setBankRefID(refNo);
        service(IQueryPay.class).doBiz(new BankPayRequest(List.of(paymentInfo)));
        return paymentInfo;
    }

    /**
     * A new instance of the registered class of that job.
     */
    static <T> T service(Class<T> job) {
        return newInstance(RequestContextUtils.getMetaData().getBizImplClasses().stream()
                .filter(job::isAssignableFrom).findFirst().orElseThrow(), job);
    }

    static <T> T newInstance(Class<?> clazz, Class<T> job) {
        try {
            return job.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static BankAcnt account(String accNo) throws IOException {
        for (String[] line : BankServer.readAccounts(ACCOUNTS)) {
            if (line[0].equals(accNo)) {
                return new BankAcnt(line[0], line[1], line[2]);
            }
        }
        return new BankAcnt(accNo, "", "CNY");
    }

    private static void print(PaymentInfo paymentInfo) {
        System.out.printf("ref_no: %s%nstate: %s%nmessage: %s%nbank: %s %s%n", paymentInfo.getBankRefID(),
                paymentInfo.getState(), paymentInfo.getStateMessage(), paymentInfo.getBankResponseCode(),
                paymentInfo.getBankResponseMessage());
    }
}
