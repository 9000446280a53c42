package kd.ebg.aqap.common.framework.match;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * Stand-in for the host platform: the receipt number of a detail row, made from the values of the
 * fields that the bank's detail unique rule names, so that rows equal in all of them get one number.
 */
public class MatchRule {

    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    public String getReceiptNo(String accNo, String transDate, String json) {
        JSONObject values = JSONObject.parseObject(json);
        StringBuilder key = new StringBuilder(accNo).append('|').append(transDate);
        for (String field : RequestContextUtils.getMetaData().getDetailUniqueRule().keySet()) {
            key.append('|').append(values.getString(field));
        }
        return UUID.nameUUIDFromBytes(key.toString().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
