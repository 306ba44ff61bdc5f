/*
 * Two hashing helpers share one routine that digests the string's bytes and writes each byte as
 * two hex digits.
 */
package cn.evvetra.util.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    /**
     * The MD5 of the string's UTF-8 bytes, in lowercase hex.
     */
    public static String getMD5(String content) {
        return getDigest("MD5", content);
    }

    public static String getSHA256(String content) {
        return getDigest("SHA-256", content);
    }

    private static String getDigest(String algorithm, String content) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0 to 255, so byte -1 prints as ff;
                // MD5 gives 32 characters and SHA-256 gives 64.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The checked exceptions become an unchecked one, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
