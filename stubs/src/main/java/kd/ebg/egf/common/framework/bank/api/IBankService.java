package kd.ebg.egf.common.framework.bank.api;

/**
 * Stand-in for the host platform: one job that a bank version offers.
 */
public interface IBankService<R, S> {

    S doBiz(R request);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
