package kd.ebg.egf.common.context;

import java.util.Map;

import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;

/**
 * Stand-in for the host platform: the bank's metadata and bank login values of the current
 * request, which the host sets before it runs a job.
 */
public class RequestContextUtils {

    private static FBEMetaDataTemplate metaData;
    private static Map<String, String> bankParameters = Map.of();

    public static void setRequestContext(FBEMetaDataTemplate bankMetaData, Map<String, String> bankParameterValues) {
        metaData = bankMetaData;
        bankParameters = bankParameterValues;
    }

    public static FBEMetaDataTemplate getMetaData() {
        return metaData;
    }

    public static String getBankParameterValue(String key) {
        return bankParameters.get(key);
    }
}
