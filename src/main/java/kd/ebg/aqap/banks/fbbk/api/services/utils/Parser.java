/*
 * Opens replies sealed the way Packer.seal builds them, and reads the common return fields. On
 * every call, decryptAndSignCheck loads the merchant private key and the bank public key from the
 * login settings and hands them to open. getResponse, or the caller, then parses the text that
 * open returns.
 */
package kd.ebg.aqap.banks.fbbk.api.services.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.aqap.banks.fbbk.api.FBBKMetaDataImpl;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

/**
 * @desc: 响应报文解析：解密、验签，以及统一的返回码与返回信息
 */
public class Parser {

    /**
     * 用商户私钥解密、银行公钥验签；验签不通过抛出IOException，不读取任何内容
     */
    public static String decryptAndSignCheck(String response) throws IOException {
        return open(response,
                Packer.privateKey(RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.MERCHANT_PRIVATE_KEY)),
                Packer.publicKey(RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.BANK_PUBLIC_KEY)));
    }

    /**
     * 打开Packer.seal组装的数字信封：接收方私钥解出AES密钥并解密报文，再用发送方公钥验签
     */
    public static String open(String envelope, PrivateKey receiverKey, PublicKey signerKey) throws IOException {
        // Only security exceptions are wrapped; text that is not JSON, or a missing field, fails
        // with a runtime exception instead.
        JSONObject json = JSONObject.parseObject(envelope);
        Base64.Decoder decoder = Base64.getDecoder();
        try {
            Cipher rsa = Cipher.getInstance(Packer.RSA);
            rsa.init(Cipher.DECRYPT_MODE, receiverKey);
            Cipher aes = Cipher.getInstance(Packer.AES);
            // RSA unwraps the AES key first, so a wrong private key fails here. Altered data, IV
            // or key makes the GCM tag check in the next step throw. Both end as IOException.
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(decoder.decode(json.getString("key"))), "AES"),
                    new GCMParameterSpec(Packer.TAG_BITS, decoder.decode(json.getString("iv"))));
            byte[] plain = aes.doFinal(decoder.decode(json.getString("data")));
            Signature signature = Signature.getInstance(Packer.SIGN);
            signature.initVerify(signerKey);
            signature.update(plain);
            // Verification runs on the decrypted plain text, matching what seal signed; a false
            // result throws, so unverified content is never returned.
            if (!signature.verify(decoder.decode(json.getString("sign")))) {
                throw new IOException("验签失败");
            }
            return new String(plain, Constant.CHARSET);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * 统一返回：返回码ret_code与返回信息ret_msg；业务数据在顶层的data中
     */
    public static BankResponse getResponse(String json) {
        JSONObject resJson = JSONObject.parseObject(json);
        BankResponse bankResponse = new BankResponse();
        // Missing keys give a null code or message; the data object is left for callers to parse
        // again.
        bankResponse.setResponseCode(resJson.getString("ret_code"));
        bankResponse.setResponseMessage(resJson.getString("ret_msg"));
        return bankResponse;
    }
}
