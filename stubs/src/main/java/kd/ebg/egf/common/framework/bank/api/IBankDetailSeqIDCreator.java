package kd.ebg.egf.common.framework.bank.api;

/**
 * Stand-in for the host platform: a bank's own sequence id creator.
 */
public interface IBankDetailSeqIDCreator {
}
