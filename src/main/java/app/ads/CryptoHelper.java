/*
 * Provides static string helpers: lowercase hex MD5 or SHA1 digests, a random 16-character token,
 * a compact text encoding of a location, UTF-8 URL encoding, and AES encryption returned as
 * uppercase hex. encrypt hands off to the nested AesHelper, which turns the given hash string into
 * a 128-bit key and encrypts the text with it. AesHelper also builds a salt string from fixed
 * characters, one-character results of decodeString and an app string resource. No state is kept
 * between calls apart from the static fields.
 */
package app.ads;

import android.content.Context;
import android.location.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    /**
     * Length of the randomString result; its loop runs up to the buffer's capacity, which is set
     * from this value.
     */
    private static int RANDOM_LENGTH = 16;
    /**
     * randomString turns draws of 10 to 15 into letters counting up from this character, giving a
     * to f.
     */
    private static int LETTER_BASE = 'a';

    public static String md5(String aIn) {
        return digest("MD5", aIn);
    }

    public static String sha1(String aIn) {
        return digest("SHA1", aIn);
    }

    /**
     * Hashes the input's bytes in the platform default charset and writes each digest byte as two
     * lowercase hex digits, so MD5 gives 32 characters and SHA1 gives 40. If the algorithm is not
     * available, it prints the stack trace and returns null.
     */
    private static String digest(String aAlg, String aIn) {
        byte[] defaultBytes = aIn.getBytes();
        MessageDigest algorithm;
        StringBuffer hexString = new StringBuffer();
        try {
            algorithm = MessageDigest.getInstance(aAlg);
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair:
                // byte 0x0a gives 266, "10a", then "0a". Masking with 0xff first keeps negative
                // bytes in 0 to 255.
                hexString.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return null;
        }
        return hexString.toString();
    }

    /**
     * Each of the 16 positions draws 0 to 15. Values below 10 are appended as the digit itself and
     * the rest as a letter, so the result looks like 16 lowercase hex digits.
     */
    public static String randomString() {
        Random rand = new Random();
        StringBuffer s = new StringBuffer(RANDOM_LENGTH);
        for (int i = 0; i < s.capacity(); i++) {
            int r = rand.nextInt(16);
            if (r >= 10) {
                char c = (char) ((r % 10) + LETTER_BASE);
                s.append(c);
            }
            else
                s.append(r);

        }
        return s.toString();
    }

    /**
     * Scales degrees by 100000, truncating toward zero, then writes latitude and then longitude as
     * variable-length runs of characters. Each character carries 5 bits, low bits first, with 0x20
     * set on every character but the last of each value and 63 added to make it printable. Each
     * character then passes through transformChar. Example: latitude 0.00001 becomes 1, then slat
     * 2, giving one character 65 'A', which transformChar leaves unchanged.
     */
    public static String encodeGeohash(Location aLocation) {

        int latitude = (int) (aLocation.getLatitude() * 100000);
        int longitude = (int) (aLocation.getLongitude() * 100000);

        // Shifting left and inverting negatives folds the sign into the lowest bit, so the value
        // is non-negative: -1 becomes -2 and then ~(-2) = 1, while 1 becomes 2.
        int slat = latitude << 1;
        if (latitude < 0) {
            slat = ~slat;
        }

        int slon = longitude << 1;
        if (longitude < 0) {
            slon = ~slon;
        }

        StringBuffer sb = new StringBuffer();

        // Loops while more than 5 bits remain; the final chunk, below 0x20, is written after the
        // loop without the continuation bit.
        while (slat >= 0x20) {
            int b = (0x20 | (slat & 0x1f)) + 63;
            sb.append(transformChar((char) b));
            slat >>= 5;
        }
        sb.append(transformChar((char) (slat + 63)));

        while (slon >= 0x20) {
            int b = (0x20 | (slon & 0x1f)) + 63;
            sb.append(transformChar((char) b));
            slon >>= 5;
        }
        sb.append(transformChar((char) (slon + 63)));
        return sb.toString();
    }

    /**
     * Swaps each of the ten digit characters with one of ten punctuation characters. The two
     * switches are inverse maps of each other, and letters and any other characters pass through
     * unchanged. Characters from '?' upward take the first switch and lower ones the second.
     */
    private static char transformChar(char aC) {
        char c = aC;
        if (c >= '?') {
            switch (c) {
                case '@':
                    c = 0x39;
                    break; // @
                case '[':
                    c = 0x36;
                    break; // [
                case '\\':
                    c = 0x33;
                    break; // \
                case ']':
                    c = 0x37;
                    break; // ]
                case '^':
                    c = 0x34;
                    break; // ^
                case '`':
                    c = 0x38;
                    break; // `
                case '{':
                    c = 0x30;
                    break; // {
                case '|':
                    c = 0x32;
                    break; // |
                case '}':
                    c = 0x31;
                    break; // }
                case '~':
                    c = 0x35;
                    break; // ~
            }
        }
        else {
            switch (c) {
                case '0':
                    c = 0x7b;
                    break; // 0
                case '1':
                    c = 0x7d;
                    break; // 1
                case '2':
                    c = 0x7c;
                    break; // 2
                case '3':
                    c = 0x5c;
                    break; // 3
                case '4':
                    c = 0x5e;
                    break; // 4
                case '5':
                    c = 0x7e;
                    break; // 5
                case '6':
                    c = 0x5b;
                    break; // 6
                case '7':
                    c = 0x5d;
                    break; // 7
                case '8':
                    c = 0x60;
                    break; // 8
                case '9':
                    c = 0x40;
                    break; // 9
            }

        }
        return c;
    }

    /**
     * Encodes as application/x-www-form-urlencoded in UTF-8, so spaces become '+'. The checked
     * exception is rethrown unchecked because every Java platform must support UTF-8.
     */
    public static String urlEncode(String aString) {
        try {
            return URLEncoder.encode(aString, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    /**
     * Returns uppercase hex of the AES ciphertext, or null if any step fails.
     */
    public static String encrypt(String aHash, String aString) {
        return AesHelper.encryptWithKey(aHash, aString);
    }

    public static class AesHelper {

        /**
         * Read by decodeString only when it produces more than one character.
         */
        private static final byte[] seedBytes = { 0x55, 0x47, 0x22, (byte) 0xFF };
        private static int seedOffset = 0xB1;

        /**
         * Concatenates fixed characters, four one-character results of decodeString and the string
         * resource adlib_hash_2 in a fixed order, so changing any piece or the order changes the
         * result. Needs a Context only to read that resource.
         */
        public static String getHashSalt(Context aContext) {
            final StringBuilder sb = new StringBuilder();
            sb.append("c").append(decodeString(0, 0, 5)).append("1").append("0").append("a").append(decodeString(0, 0, 0)).append("8")
                .append("1").append("5").append("0").append(decodeString(0, 0, 5)).append("3").append(decodeString(0, 0, 7))
                .append(aContext.getResources().getString(AppResources.StringRes.adlib_hash_2));
            return sb.toString();
        }

        /**
         * The hash's bytes (default charset) seed the key, and the text's bytes are encrypted with
         * it. Any exception, such as a missing algorithm or provider, is logged at debug level and
         * turned into a null return, so callers must handle null.
         */
        public static String encryptWithKey(String aHash, String aString) {
            try {
                final byte[] key = deriveKey(aHash.getBytes());
                byte[] dataToSend = aString.getBytes();
                byte[] result = aesEncrypt(key, dataToSend);
                return toHex(result);
            } catch (Exception e) {
                AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, e.toString());
            }
            return null;
        }

        /**
         * Seeds a SHA1PRNG instance from the provider named "Crypto" with the given bytes and lets
         * the AES key generator draw a 128-bit, 16-byte key from it. Where that provider is not
         * installed, NoSuchProviderException is thrown.
         */
        private static byte[] deriveKey(byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(data);
            kgen.init(128, sr);
            return kgen.generateKey().getEncoded();
        }

        private static byte[] aesEncrypt(byte[] raw, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
                BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = null;
            // Plain "AES" leaves the mode and padding to the provider's default.
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(data);
        }

        /**
         * Writes two uppercase hex digits per byte; null input yields an empty string rather than
         * null.
         */
        private static String toHex(byte[] buf) {
            if (buf == null) {
                return "";
            }
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHexByte(result, buf[i]);
            }
            return result.toString();
        }

        private static void appendHexByte(StringBuffer buf, byte b) {
            final String HEX = "0123456789ABCDEF";
            // Masking after the shift drops the sign extension, so byte -1 gives "FF" instead of
            // an out-of-range index.
            buf.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }

        // Builds a string whose first char is aIndex + 50, each next one lowered by the next seed byte
        private static String decodeString(int aInc, int aItr, int aIndex) {
            int i = 0;
            // When aInc is 0, as in every call from getHashSalt, length is 1, so the loop stores
            // one byte and returns before any seed byte is read.
            int length = 1 - (aInc * 4);
            byte[] d = seedBytes;
            int s = 3 - (aItr * 3);
            int decoded = aIndex + 50;
            final byte[] buffer = new byte[length];
            int last = length - 1;
            if (d == null) {
                decoded += -last;
            }
            while (true) {
                s++;
                buffer[i] = (byte) (decoded);
                if (i == last) {
                    // The constructor taking a high byte sets each char's high byte to 0, so each
                    // stored byte becomes exactly one char.
                    return new String(buffer, 0);
                }
                i++;
                decoded += -d[s];
            }
        }


    }

}
