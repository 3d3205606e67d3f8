/*
 * Signs API requests with an HMAC-SHA1 OAuth-style Authorization header, plus client, OS, user,
 * group, background and device headers. The authorisation level, 1 or 2, decides which protection
 * a request gets, and at level 1 a request that needs user credentials first triggers a
 * synchronous user authentication. A successful user-auth result stores the session token and
 * group id and raises the level to 2; a device-switch result downgrades it again. One lock
 * serialises these state changes.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.util.OAuth;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

@SuppressLint("NewApi")
public abstract class OAuthConnectionManager extends ConnectionManager implements RequestListener2 {
    /**
     * Guards sessionToken, groupId and level changes across authentication, clearing and response
     * handling.
     */
    private final Object lock = new Object();
    /**
     * The request service.
     */
    private RequestService2 requestService;
    private String sessionToken;
    private String groupId;

    public OAuthConnectionManager() {
        this.requestService = RequestService2.getInstance();
        // Integer.MIN_VALUE puts this listener first among 1018 listeners in the service's
        // ascending priority order.
        this.getRequestService().addListenerWithPriority(1018, this, Integer.MIN_VALUE);
    }

    /**
     * The default connection manager, which is one of these.
     */
    public static OAuthConnectionManager getInstance() {
        // Casts whatever ConnectionManager.getDefault returns, so a default of another subclass
        // throws ClassCastException.
        return (OAuthConnectionManager) ConnectionManager.getDefault();
    }

    /**
     * Drops the session token and group of the last user authentication, so the next user-signed
     * request authenticates again.
     */
    public void clearCredentials() {
        synchronized (this.lock) {
            this.sessionToken = null;
            this.groupId = null;
            setAuthLevel(1);
        }
    }

    /**
     * Runs a UserAuthRequest synchronously unless the level is already 2, and force first drops
     * the level to 1 so the request runs. The level becomes 2 only when onRequestCompleted handles
     * a successful 1001 result. An error message carrying an Exception is rethrown to the caller.
     */
    public void authenticate2(String email, boolean force, boolean noRetry) throws Exception {
        FileLogger.getInstance().log(Level.INFO, "authenticate(" + email + ", " + force + ");");
        synchronized (this.lock) {
            if (force) {
                setAuthLevel(1);
            }
            if (this.authLevel != 2) {
                String userId = AbstractServiceHandler.getInstance().getConfig().getUserId();
                String deviceId = DeviceSettings2.getInstance().getDeviceId2();
                String userAgent = DeviceSettings2.getInstance().getUserAgent();
                String iid = DeviceSettings2.getInstance().getIid();
                String os = DeviceSettings2.getInstance().getOsVersion();
                String manufacturer = DeviceSettings2.getInstance().getDeviceModel();
                String clientVersion = PingerApplication.getInstance().getVersionName();
                UserAuthRequest auth = new UserAuthRequest(userId, email, deviceId, userAgent, iid, os, manufacturer, clientVersion);
                auth.setRetry(noRetry);
                auth.setListener(this);
                Message msg = auth.execute();
                if (MessageCodes.isErrorMessage(msg) && msg.obj instanceof Exception) {
                    throw ((Exception) msg.obj);
                }
            }
        }
    }

    @Override
    public void signRequest(HttpConnection2 request, int protectionLevel, int index, boolean sendInstallId, boolean noRetry) throws Throwable {
        String method = request.getHeaderValues("x-rest-method")[0];
        List<Pair<String,String>> headers = this.buildAuthHeaders(request.getUrl(), method, protectionLevel, index, sendInstallId, noRetry);

        if(headers != null) {
            for(Pair header : headers) {
                request.addHeader((String)header.first, (String)header.second);
            }
        }

    }

    @Override
    public List<Pair<String, String>> buildAuthHeaders(URL url, String method, int protectionLevel, int index, boolean sendInstallId, boolean noRetry) throws Throwable {

        List<Pair<String, String>> headers = new ArrayList<Pair<String,String>>();
        // Reduces the protection bits to a single level. Level 1 picks 2 over 1, and with neither
        // it authenticates the user, requires level 2 and keeps the original bits; level 2 picks
        // 4, then 2, then 1. For example, level 1 with bits 6 gives 2, level 2 with bits 6 gives
        // 4, and level 1 with bits 4 authenticates and signs as 4.
        switch(this.authLevel) {
            case 1:
                if((protectionLevel & 2) != 0) {
                    protectionLevel = 2;
                } else if((protectionLevel & 1) != 0) {
                    protectionLevel = 1;
                } else {
                    this.authenticate2(AbstractServiceHandler.getInstance().getConfig().getAuthToken(), false, noRetry);
                    StateChecks.checkAtLeast(this.authLevel, 2);
                }
                break;
            case 2:
                if((protectionLevel & 4) != 0) {
                    protectionLevel = 4;
                } else if((protectionLevel & 2) != 0) {
                    protectionLevel = 2;
                } else if((protectionLevel & 1) != 0) {
                    protectionLevel = 1;
                }
                break;
            default:
                StateChecks.checkAtLeast(this.authLevel, 1);
        }
        this.addCommonHeaders(headers, sendInstallId);
        String prefix;
        String consumer;
        // Bits that match no level, such as 0, reach the default case and throw
        // IllegalArgumentException, even after authentication has already run.
        switch(protectionLevel) {
            case 1:
                // Level 1 sends only the common headers, with no Authorization header.
                return headers;
            case 2:
                // Client-level signing uses the client id as the consumer identity and the sign
                // key followed by & with an empty token part as the HMAC key.
                prefix = this.getClientId();
                consumer = this.getSignKey(index) + "&";
                break;
            case 4:
                // User-level signing uses user id and user agent joined by ; as the consumer
                // identity and sign key & session token as the HMAC key.
                prefix = AbstractServiceHandler.getInstance().getConfig().getUserId() + ";" + DeviceSettings2.getInstance().getUserAgent();
                consumer = this.getSignKey(index) + "&" + this.sessionToken;
                break;
            default:
                throw new IllegalArgumentException("Invalid authorization level: " + protectionLevel);
        }

        String consumer1 = new String(Base64Encoder.encode(prefix.getBytes()));
        // Only scheme, host and path enter the base string, so ports and query strings are not
        // signed. The timestamp is in whole seconds.
        String base = url.getProtocol() + "://" + url.getHost();
        String uri = url.getPath();
        long timestamp = (new Date()).getTime() / 1000L;
        String nonce = OAuth.generateNonce();
        List params = new ArrayList<StringPair>();
        params.add(new StringPair("oauth_consumer_key", consumer1));
        params.add(new StringPair("oauth_signature_method", "HMAC-SHA1"));
        params.add(new StringPair("oauth_timestamp", timestamp + ""));
        params.add(new StringPair("oauth_nonce", nonce));
        // The base string is method & base URL plus path & the four oauth parameters, joined in
        // the order they were added.
        String baseString = method + "&" + base + uri + "&";
        String paramString = OAuth.concatenateHeaders(params, "&", "", false);

        byte[] md5;
        baseString += paramString;
        md5 = OAuth.generateSignature("HmacSHA1", consumer, baseString);

        String sig = new String(Base64Encoder.encode(md5));

        // The realm is inserted first and the signature appended only after signing, so neither is
        // part of the signed string.
        params.add(0, new StringPair("OAuth realm", base));
        params.add(new StringPair("oauth_signature", sig));
        String authHeader = OAuth.concatenateHeaders(params, ", ", "\"", false);
        headers.add(new Pair<String, String>("Authorization", authHeader));
        Assertions.check(BuildFlags.assertionsEnabled && headers.size() >= 1, "headers should include authorization header");


        return headers;

    }

    /**
     * When sendInstallId is true, X-Install-Id carries the MD5 hex of the install id, and the
     * header is left out if hashing fails or gives an empty string. x-uid and x-gid appear only
     * when non-empty, and the x-client and x-os values begin with a space.
     */
    private void addCommonHeaders(List<Pair<String, String>> headers, boolean sendInstallId) {
        if(sendInstallId) {
            String installId = null;

            try {
                installId = AppUtils.md5Hex(DeviceSettings2.getInstance().getIid());
            } catch (NoSuchAlgorithmException e) {
                FileLogger.getInstance().logException(Level.INFO, e);
            }

            if(!TextUtils.isEmpty(installId)) {
                headers.add(new Pair<String, String>("X-Install-Id", installId));
            }
        }

        headers.add(new Pair<String, String>("x-client", " " + this.getClientId() + "," + PingerApplication.getInstance().getVersionName() + "," + PingerApplication.getInstance().getProductName()));
        headers.add(new Pair<String, String>("x-os", " " + "android" + "," + DeviceSettings2.getInstance().getOsVersion()));
        String id = AbstractServiceHandler.getInstance().getConfig().getUserId();
        if(!TextUtils.isEmpty(id)) {
            headers.add(new Pair<String, String>("x-uid", " " + id));
        }

        if(!TextUtils.isEmpty(this.groupId)) {
            headers.add(new Pair<String, String>("x-gid", " " + this.groupId));
        }

        // x-bg is 0 unless a background timestamp exists; then it is 1 followed by whole seconds
        // since that timestamp, e.g. 90500 ms ago gives 1,90.
        String background = "0";
        if(DeviceSettings2.getInstance().hasBackgroundTimestamp()) {
            long secs = (System.currentTimeMillis() - DeviceSettings2.getInstance().getBackgroundTimestamp()) / 1000L;
            background = "1," + secs;
        }

        headers.add(Pair.create("x-bg", background));
        headers.add(Pair.create("x-udid", DeviceSettings2.getInstance().getDeviceId2() + "," + DeviceSettings2.getInstance().getAdvertisingId()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestCompleted(final Task2 request, final Message response) {
        FileLogger.getInstance().logMessage(response);

        switch(response.what) {
            case 1018:
                if(!MessageCodes.isErrorMessage(response)) {
                    synchronized(this.lock) {
                        final SwitchDeviceRequest.SwitchDeviceResult result = (SwitchDeviceRequest.SwitchDeviceResult) response.obj;
                        AbstractServiceHandler.getInstance().sendEvent(result.getAccountId(), result.getAuthValue());
                        // Besides sending the event, the handler is refreshed before the level
                        // drops from 2 to 1.
                        AbstractServiceHandler.getInstance().refresh();
                        this.downgradeAuthLevel();
                    }
                }
                break;

            case 1001:
                synchronized (this.lock) {
                    if(!MessageCodes.isErrorMessage(response)) {
                        // authorization successful
                        UserAuthRequest.UserAuthResult result = (UserAuthRequest.UserAuthResult)response.obj;
                        this.sessionToken = result.getToken();
                        this.groupId = result.getGroupId();
                        // Server flags equal to 1 enable error reporting and performance events;
                        // any other value disables them.
                        AccountManagerHolder.getInstance4().setErrorReportingEnabled(result.getReportErrors() == 1);
                        AccountManagerHolder.getInstance4().setReportPerfEvent(result.getReportPerf() == 1);

                        this.setAuthLevel(2);
                    }

                    // the result is forwarded whether it succeeded or failed
                    this.requestService.sendMessage(response);
                }
                break;
        }
    }

    /**
     * Returns the request service.
     */
    @Override
    public RequestService2 getRequestService() {
        return this.requestService;
    }
}
