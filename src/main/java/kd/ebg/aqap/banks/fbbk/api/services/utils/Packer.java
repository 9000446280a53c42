/*
 * Builds outgoing messages: a header from the bank login settings, and a digital envelope around
 * the JSON text. On every call, encryptAndSign reads the app ID and the two key files from the
 * current request context and passes them to seal. seal encrypts the text with a fresh AES-GCM
 * key, wraps that key with the receiver's RSA public key, and signs the plain text with the
 * sender's private key. Parser opens the envelope with the constants declared here.
 */
package kd.ebg.aqap.banks.fbbk.api.services.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kd.ebg.aqap.banks.fbbk.api.FBBKMetaDataImpl;
import kd.ebg.aqap.banks.fbbk.api.services.Constant;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;

/**
 * @desc: 请求报文组装：报文头，以及报文的加密、加签（数字信封）
 */
public class Packer {

    /**
     * These are package-visible so Parser decrypts and verifies with the same transformations;
     * changing one changes both directions.
     */
    static final String RSA = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    static final String AES = "AES/GCM/NoPadding";
    static final String SIGN = "SHA256withRSA";
    /**
     * Tag length in bits, so each GCM ciphertext is 16 bytes longer than its plain text.
     */
    static final int TAG_BITS = 128;

    /**
     * 报文头：商户号、渠道号、机构号、请求时间与请求流水号
     */
    public static JSONObject packHeader() {
        JSONObject headJson = new JSONObject();
        headJson.put("app_id", RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.APP_ID));           //商户号
        headJson.put("channel_id", RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.CHANNEL_ID));   //渠道号
        headJson.put("branch_id", RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.BRANCH_ID));     //机构号
        // One timestamp feeds both req_time and the start of serial_no, so the two always agree to
        // the second; the pattern gives 14 digits.
        String reqTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        headJson.put("req_time", reqTime);                                          //请求时间
        headJson.put("serial_no", reqTime + Sequence.getAutoincrementNumber(6));    //请求流水号
        return headJson;
    }

    /**
     * 用银行公钥加密、商户私钥加签；两个上传登录项保存的是密钥文件的路径
     */
    public static String encryptAndSign(String json) throws IOException {
        // The key files are read and parsed on every call and nothing is cached, so a replaced key
        // file is used from the next message on.
        return seal(json, RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.APP_ID),
                publicKey(RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.BANK_PUBLIC_KEY)),
                privateKey(RequestContextUtils.getBankParameterValue(FBBKMetaDataImpl.MERCHANT_PRIVATE_KEY)));
    }

    /**
     * 数字信封：随机AES密钥加密报文，接收方的RSA公钥加密该AES密钥，发送方的RSA私钥对报文原文签名，均为Base64
     */
    public static String seal(String json, String appId, PublicKey receiverKey, PrivateKey signKey) throws IOException {
        try {
            // The same bytes are encrypted and signed, so the signature covers the plain text, not
            // the ciphertext, and the receiver must decrypt before it can verify.
            byte[] plain = json.getBytes(Constant.CHARSET);
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128);
            SecretKey aesKey = keyGenerator.generateKey();
            // Every message gets a new random 12-byte IV and a new 128-bit key; the IV travels in
            // the clear beside the data.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher aes = Cipher.getInstance(AES);
            aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(TAG_BITS, iv));
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.ENCRYPT_MODE, receiverKey);
            Signature signature = Signature.getInstance(SIGN);
            signature.initSign(signKey);
            signature.update(plain);

            JSONObject envelope = new JSONObject();
            envelope.put("app_id", appId);
            // The wrapped key is as long as the receiver's RSA modulus, whatever the 16-byte AES
            // key.
            envelope.put("key", Base64.getEncoder().encodeToString(rsa.doFinal(aesKey.getEncoded())));
            envelope.put("iv", Base64.getEncoder().encodeToString(iv));
            // For example, a 100-byte text gives 116 bytes after GCM, which Base64 turns into 156
            // characters.
            envelope.put("data", Base64.getEncoder().encodeToString(aes.doFinal(plain)));
            envelope.put("sign", Base64.getEncoder().encodeToString(signature.sign()));
            return envelope.toJSONString();
        } catch (GeneralSecurityException e) {
            // Bad keys and unsupported algorithms leave as IOException, so callers handle one
            // checked type.
            throw new IOException(e);
        }
    }

    /**
     * 读取私钥文件（PKCS#8，Base64）
     */
    public static PrivateKey privateKey(String path) throws IOException {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(readKey(path)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * 读取公钥文件（X.509，Base64）
     */
    public static PublicKey publicKey(String path) throws IOException {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(readKey(path)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] readKey(String path) throws IOException {
        // The MIME decoder skips line breaks inside the Base64, so wrapped files work, but the
        // file must hold only the Base64 body of the DER key.
        return Base64.getMimeDecoder().decode(Files.readString(Path.of(path)).trim());
    }
}
