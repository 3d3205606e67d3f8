/*
 * Connection manager with fixed credentials given at construction that adds no authentication
 * headers and leaves requests unsigned. It registers with the shared request service for
 * device-switch responses. On user-auth and device-switch results it moves its authorisation level
 * between 1 and 2 under one lock.
 */
package app.ads;

import android.os.Message;
import android.util.Pair;

import java.net.URL;
import java.util.List;

/**
 * A connection manager with fixed credentials that does not sign requests.
 */
public class BasicConnectionManager extends ConnectionManager implements RequestListener2 {
    /**
     * Guards the session token and the level changes made while handling responses.
     */
    private final Object lock = new Object();
    /**
     * The request service.
     */
    private RequestService2 requestService;

    private String sessionToken;

    private String clientId;
    private String signKey;
    private String clientKey;
    private String clientSecret;

    public BasicConnectionManager(String clientId, String signKey, String clientKey, String clientSecret) {
        this.clientId = clientId;
        this.signKey = signKey;
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;
        this.requestService = RequestService2.getInstance();
        // Priority Integer.MIN_VALUE sorts this entry first in the service's ascending priority
        // order, so it sees 1018 results before other listeners of that type.
        this.getRequestService().addListenerWithPriority(1018, this, Integer.MIN_VALUE);
    }

    @Override
    public String getClientId() {
        return this.clientId;
    }

    @Override
    public String getSignKey(int index) {
        return this.signKey;
    }

    @Override
    public String getClientKey() {
        // The key and secret are returned only after StateChecks.checkAtLeast runs on authLevel
        // against 1.
        StateChecks.checkAtLeast(this.authLevel, 1);
        return this.clientKey;
    }

    @Override
    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    @Override
    public String getClientSecret() {
        StateChecks.checkAtLeast(this.authLevel, 1);
        return this.clientSecret;
    }

    @Override
    public List<Pair<String, String>> buildAuthHeaders(URL url, String method, int protectionLevel, int index, boolean sendInstallId, boolean noRetry) {
        // Null means no authentication headers; signRequest likewise leaves the connection
        // untouched.
        return null;
    }

    @Override
    public void signRequest(HttpConnection2 request, int protectionLevel, int index, boolean sendInstallId, boolean noRetry) {
      // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestCompleted(final Task2 request, final Message response) {
        FileLogger.getInstance().logMessage(response);

        switch(response.what) {
            // A successful device switch sends the new account id and auth value as an event, then
            // drops the level from 2 to 1, so the session counts as unauthenticated again.
            case 1018:
                if(!MessageCodes.isErrorMessage(response)) {
                    synchronized(this.lock) {
                        final SwitchDeviceRequest.SwitchDeviceResult result = (SwitchDeviceRequest.SwitchDeviceResult) response.obj;
                        AbstractServiceHandler.getInstance().sendEvent(result.getAccountId(), result.getAuthValue());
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

                        // Level 2 marks a user-authenticated session; downgradeAuthLevel later
                        // returns it to 1.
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
