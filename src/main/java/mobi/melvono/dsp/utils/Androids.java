package mobi.melvono.dsp.utils;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Androids {

    /**
     * The local file a URL downloads to: the MD5 of the URL in the "jad_video" folder of the
     * temporary directory, which Android sets to the app's cache directory.
     */
    public static String getVideoPath(String url) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "jad_video");
        // An existing folder is fine. The result of mkdirs is not checked.
        dir.mkdirs();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x pads the hash to 32 hex digits, which BigInteger would otherwise shorten when
            // it has leading zeros. The same URL always maps to the same file.
            return new File(dir, String.format("%032x", new BigInteger(1, digest))).getAbsolutePath();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
