package app.ads;

import android.util.Pair;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

/**
 * Handles request authorization.
 *
 */
public abstract class ConnectionManager {
    /**
     * Holds the shared auth level, which starts at 1.
     */
    private static ConnectionManager defaultManager;
    private static final byte[] encodedTable = new byte[]{74, -61, 2, -83, 60, -59, -16, -9, -8};
    private static int mask = 187;
    private static boolean initialized;

    /**
     * Authorisation level that the manager is at at the moment.
     */
    protected int authLevel = 1;

    /**
     * Client credentials.
     */
    public abstract String getClientId();
    public abstract String getSignKey(int index) throws Throwable;

    public abstract void setClientKey(String clientKey);

    public abstract void signRequest(HttpConnection2 request, int protectionLevel, int index, boolean sendInstallId, boolean noRetry) throws Throwable;

    public abstract List<Pair<String, String>> buildAuthHeaders(URL url, String method, int protectionLevel, int index, boolean sendInstallId, boolean noRetry) throws Throwable;

    public abstract String getClientKey();

    public abstract String getClientSecret();


    /**
     * Returns the request service.
     */
    public abstract RequestService2 getRequestService();


    /**
     * Downgrades the auth level from 2 to 1.
     */
    public void downgradeAuthLevel() {
        // Only level 2 changes. Any other level is left as it is.
        switch(this.authLevel) {
        case 2:
            this.setAuthLevel(1);
            case 1:
            default:
        }
    }

    protected void setAuthLevel(int level) {
        this.authLevel = level;
    }

    /**
     * Returns the default connection manager.
     */
    public static ConnectionManager getDefault() {
        // The first successful call looks up a class and a static no-argument method by name and
        // stores the result as the default. This replaces any manager passed to setDefault.
        if(!initialized) {
            try {
                Class<?> managerClass = Class.forName(decodeString(0, 1, 0));
                int offset = mask & 5;
                int index = offset - 1;
                Method method = managerClass.getMethod(decodeString(offset, index, index + 1));
                defaultManager = (ConnectionManager) method.invoke((Object) null);
            } catch (Exception e) {
                // A failed lookup keeps the manager passed to setDefault. Without one it leaves
                // initialized false, so the next call tries again. A null result throws
                // IllegalStateException on every call.
                if (defaultManager == null) {
                    throw new RuntimeException(e);
                }
            }

            initialized = true;
        }

        if(defaultManager == null) {
            throw new IllegalStateException("Default Connection Manager not set !");
        } else {
            return defaultManager;
        }
    }

    /**
     * Sets the default connection manager if none is set yet.
     */
    public static void setDefault(ConnectionManager _manager) {
        // Has effect only while no default is stored. A later first getDefault call overwrites it
        // when its lookup succeeds.
        if(defaultManager == null) {
            defaultManager = _manager;
        }
    }


    // Decodes a name from encodedTable.
    private static String decodeString(int offset, int index, int length) {
        byte[] encoded = encodedTable;
        int delta = 112 - offset * 9;
        int pos = -1;
        // The result is 5 - length * 3 bytes long, so length must be 0 or 1. A length of 2 gives a
        // negative array size.
        int max = 5 - length * 3;
        int key = 7 - index * 4;

        byte[] decoded = new byte[max];
        int last = max - 1;
        if(encoded == null) {
            delta = delta + -last - 6;
        }
        while (true) {
            key++;
            pos++;
            decoded[pos] = (byte) delta;
            if (pos == last) {
                return new String(decoded, 0);
            }
            delta = delta + -encoded[key] - 6;
        }
    }
}
