package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import lombok.Setter;

/**
 * Stand-in for the host platform's connection to the bank. It sends plain HTTP, which is enough
 * for the bank's local stand-in; the real host speaks the protocol that the metadata sets (HTTPS).
 * Address and port come from the bank login values, charset and time-out (seconds) from the
 * bank's metadata.
 */
@Setter
public class ConnectionFactory {

    private String uri;

    public String send(String message) {
        FBEMetaDataTemplate metaData = RequestContextUtils.getMetaData();
        Charset charset = Charset.forName(metaData.getCharSet());
        try {
            URL url = new URL("http", RequestContextUtils.getBankParameterValue(FBEMetaDataTemplate.IP),
                    Integer.parseInt(RequestContextUtils.getBankParameterValue(FBEMetaDataTemplate.PORT)), uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(metaData.getTimeOut() * 1000);
            connection.setReadTimeout(metaData.getTimeOut() * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=" + charset.name());
            connection.setDoOutput(true);
            connection.getOutputStream().write(message.getBytes(charset));
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
