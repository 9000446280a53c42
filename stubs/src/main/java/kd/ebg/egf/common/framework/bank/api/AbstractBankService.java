package kd.ebg.egf.common.framework.bank.api;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Stand-in for the host platform: runs a job by packing the request, sending it to the bank and
 * parsing the answer.
 */
public abstract class AbstractBankService<R, S> {

    public void configFactory(ConnectionFactory factory) {
    }

    public abstract String pack(R request);

    public abstract S parse(R request, String response);

    public S doBiz(R request) {
        ConnectionFactory factory = new ConnectionFactory();
        configFactory(factory);
        return parse(request, factory.send(pack(request)));
    }
}
