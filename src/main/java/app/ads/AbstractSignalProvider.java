/*
 * Builds an encoded signal string from data that a subclass writes into a shared storage object,
 * plus the last recorded touch. Each getSignal call clears the storage, lets prepareWithSecret or
 * prepareWithoutSecret fill it, and reads the bytes back, all under one lock. hashPayload then
 * pads the bytes into a length-prefixed 240-byte block, puts its MD5 digest in front, passes the
 * result through ByteMixer and, when a secret is given, StreamCipher, and hands it to the
 * SignatureEncoder. Failures come back as short numeric strings instead of exceptions.
 */
package app.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class AbstractSignalProvider implements SignalProvider {
    /**
     * Latest ACTION_UP touch, owned by this object: the previous event is recycled before it is
     * replaced, so callers must not keep a reference to it.
     */
    protected MotionEvent lastTouchEvent;

    /**
     * Shared scratch buffer that every signal computation clears, fills and reads back, which is
     * why access to it is synchronized on this.
     */
    private AdConfig4 storage;
    protected SignatureEncoder signatureEncoder;
    protected DisplayMetrics displayMetrics;

    protected AbstractSignalProvider(Context context, SignatureEncoder signatureEncoder, AdConfig4 storage) {
        this.signatureEncoder = signatureEncoder;
        this.storage = storage;

        try {
            this.displayMetrics = context.getResources().getDisplayMetrics();
        } catch (UnsupportedOperationException ex) {
            this.displayMetrics = new DisplayMetrics();
            this.displayMetrics.density = 1.0f;
        }
    }

    private byte[] readStorage() throws IOException {
        return this.storage.read();
    }

    /**
     * Clear, fill and read form one critical section so that two concurrent calls cannot mix their
     * entries in the storage. Errors become fixed codes: "5" for an empty payload, "7" for a
     * missing digest algorithm or encoding, "3" for a storage read failure.
     */
    private String computeSignal(Context context, String secret, boolean withSecret) {
        try {
            byte[] allData;
            synchronized (this) {
                clearStorage();
                if (withSecret) {
                    prepareWithSecret(context);
                } else {
                    prepareWithoutSecret(context);
                }
                allData = readStorage();
            }
            if (allData.length == 0) {
                return Integer.toString(5);
            }
            return hashPayload(allData, secret);
        } catch (NoSuchAlgorithmException e) {
            return Integer.toString(7);
        } catch (UnsupportedEncodingException e2) {
            return Integer.toString(7);
        } catch (IOException e3) {
            return Integer.toString(3);
        }
    }

    private void clearStorage() {
        this.storage.clear();
    }

    protected abstract void prepareWithSecret(Context context);
    protected abstract void prepareWithoutSecret(Context context);

    @Override
    public String getSignal(Context context) {
        return computeSignal(context, null, false);
    }

    @Override
    public String getSignal(Context context, String secret) {
        return computeSignal(context, secret, true);
    }

    String hashPayload(byte[] data, String secret) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5;
        // A payload too long for the single length byte and the 240-byte block is dropped and
        // replaced by storage holding only the entry 20 set to 1, read back under the same lock.
        if (data.length > 239) {
            synchronized (this) {
                clearStorage();
                storeLong(20, 1L);
                data = readStorage();
            }
        }

        // Length-prefixed block of 240 bytes, padded with random bytes
        byte[] paddedArray;
        // Example: 100 bytes of data get 139 random bytes, so 1 + 100 + 139 = 240. At exactly 239
        // bytes there is no room left for padding.
        if (data.length < 239) {
            byte[] randomBytes = new byte[239 - data.length];
            new SecureRandom().nextBytes(randomBytes);
            paddedArray = ByteBuffer.allocate(240).put((byte) data.length).put(data).put(randomBytes).array();
        } else {
            paddedArray = ByteBuffer.allocate(240).put((byte) data.length).put(data).array();
        }

        md5 = MessageDigest.getInstance("MD5");
        md5.update(paddedArray);
        byte[] digest = md5.digest();

        // The 16-byte MD5 digest plus the 240-byte block fills exactly 256 bytes, the size that
        // ByteMixer writes into mixedResult.
        byte[] mixedArray = ByteBuffer.allocate(256).put(digest).put(paddedArray).array();

        byte[] mixedResult = new byte[256];
        new ByteMixer().mix(mixedArray, mixedResult);

        // A null or empty secret leaves the mixed bytes unencrypted. getSignal(Context) always
        // passes null.
        if (secret != null && secret.length() > 0) {
            applySecret(secret, mixedResult);
        }

        return this.signatureEncoder.encode(mixedResult, true);
    }

    /**
     * Builds a synthetic action-1 (ACTION_UP) event at eventTime, with x and y multiplied by the
     * screen density, e.g. (10, 20) at density 2.0 becomes (20.0, 40.0).
     */
    @Override
    public void setTouch(int x, int y, int eventTime) {
        if (this.lastTouchEvent != null) {
            this.lastTouchEvent.recycle();
        }
        this.lastTouchEvent = MotionEvent.obtain(0L, eventTime, 1,
                x * this.displayMetrics.density,
                y * this.displayMetrics.density,
                0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
    }

    protected void storeLong(int id, long value) {
        this.storage.putLong(id, value);
    }

    protected void storeString(int id, String value) {
        this.storage.putString(id, value);
    }

    @Override
    public void recordTouch(MotionEvent event) {
        // Only ACTION_UP events are kept. MotionEvent.obtain makes a copy because the caller's
        // event may be recycled after dispatch.
        if (event.getAction() == 1) {
            if (this.lastTouchEvent != null) {
                this.lastTouchEvent.recycle();
            }
            this.lastTouchEvent = MotionEvent.obtain(event);
        }
    }

    /**
     * Cuts the secret to its first 32 characters before UTF-8 encoding, so the key length in bytes
     * can still be more than 32. The cipher works on data in place.
     */
    void applySecret(String secret, byte[] data) throws UnsupportedEncodingException {
        if (secret.length() > 32) {
            secret = secret.substring(0, 32);
        }
        byte[] key = secret.getBytes("UTF-8");
        StreamCipher cipher = new StreamCipher(key);
        cipher.process(data);
    }
}
