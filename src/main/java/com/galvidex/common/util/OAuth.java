package com.galvidex.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.ads.StringPair;

/**
 * OAuth 1.0 signing pieces: the nonce, the parameter string and the HMAC signature.
 */
public final class OAuth {
    private static final SecureRandom RANDOM = new SecureRandom();

    private OAuth() {
    }

    /**
     * 16 random bytes as 32 lower-case hex digits.
     */
    public static String generateNonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder nonce = new StringBuilder();
        for (byte b : bytes) {
            nonce.append(String.format("%02x", b & 0xff));
        }
        return nonce.toString();
    }

    /**
     * Joins the pairs as name=value with the separator, each value wrapped in the quote; with
     * encode, names and values are percent-encoded (UTF-8) first. Example: [(a,1),(b,2)] with ", "
     * and "\"" gives a="1", b="2".
     */
    public static String concatenateHeaders(List<StringPair> params, String separator, String quote, boolean encode)
            throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (StringPair param : params) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            String name = encode ? URLEncoder.encode(param.getFirst(), "UTF-8") : param.getFirst();
            String value = encode ? URLEncoder.encode(param.getSecond(), "UTF-8") : param.getSecond();
            builder.append(name).append('=').append(quote).append(value).append(quote);
        }
        return builder.toString();
    }

    /**
     * The MAC (for example "HmacSHA1") of the text under the key, both taken as UTF-8.
     */
    public static byte[] generateSignature(String algorithm, String key, String text) throws GeneralSecurityException,
            UnsupportedEncodingException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
        return mac.doFinal(text.getBytes("UTF-8"));
    }
}
