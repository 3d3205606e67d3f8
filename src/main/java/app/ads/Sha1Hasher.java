/*
 * Returns the SHA-1 digest of a string's ISO-8859-1 bytes as 40 lowercase hex characters.
 */
package app.ads;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//只是简单封装了java提供的sha-1方法
class Sha1Hasher {
    private static String toHex(byte[] digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // b is sign-extended to int before >>>, so the mask with 15 keeps only the high
            // nibble; byte -85 gives upper 10 and lower 11.
            int upper = b >>> 4 & 15;
            int lower = b & 15;
            int pass = 0;
            // Two passes per byte, high nibble then low, so 10 and 11 append "ab".
            do {
                builder.append((0 <= upper && upper <= 9) ? (char) (upper + '0') : (char) (upper - 10 + 'a'));
                upper = lower;
            } while (pass++ < 1);
        }
        return builder.toString();
    }

    public static String sha1(String ori) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per char, so ori.length() equals the byte count.
        digest.update(ori.getBytes("iso-8859-1"), 0, ori.length());
        return toHex(digest.digest());
    }
}
