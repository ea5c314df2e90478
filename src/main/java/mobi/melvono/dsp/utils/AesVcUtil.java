/*
 * Encrypts with a fixed key and IV kept as static byte arrays. Each call builds a fresh Cipher, so
 * calls share no mutable state.
 */
package mobi.melvono.dsp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes POST bodies for the ad protocol: AES/CBC/PKCS5Padding, sent as Base64 text.
 */
public class AesVcUtil {
    /**
     * Both strings are 16 UTF-8 bytes, so the key selects AES-128 and the IV matches the 16-byte
     * AES block.
     */
    private static final byte[] KEY = "ad-sdk-aes-key-1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "ad-sdk-aes-iv-01".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null text, surfaces as this unchecked exception, carrying
            // the cause.
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
