package kd.ebg.egf.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host platform's logger, written through java.util.logging.
 */
public class EBGLogger {

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return new EBGLogger(Logger.getLogger(EBGLogger.class.getName()));
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(Logger.getLogger(clazz.getName()));
    }

    public void info(String message, Throwable e) {
        logger.log(Level.INFO, message, e);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
