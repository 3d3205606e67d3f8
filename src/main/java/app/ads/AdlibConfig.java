/*
 * Answers the ad library's configuration questions by reading the application instance, the
 * service handler, the ad manager and the preferences at each call, so every answer follows the
 * app's current state. The only stored value is the HTTP fetcher, which is built on first request.
 * fetchImage connects the app's image request to the library's callback and reports either a
 * bitmap or an error text.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.app.TFApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's AdConfig, built by AdlibApplication.initServices and handed to AdManager.
 */
public class AdlibConfig extends AdConfig {
    /**
     * Null until the first getHttpFetcher call, which creates it under the object's lock.
     */
    private HttpFetcher httpFetcher;

    @Override
    public Context getContext() {
        return PingerApplication.getInstance().getApplicationContext();
    }

    @Override
    public Activity getActivity() {
        return PingerApplication.getInstance().getListenerActivity();
    }

    @Override
    public Account2 getAccount() {
        // The account wraps the service config only while a session exists; when logged out it
        // wraps null, so callers still receive an Account2.
        AbstractServiceHandler<?> service = AbstractServiceHandler.getInstance();
        return new Account2(service != null && service.hasSession() ? service.getConfig() : null);
    }

    @Override
    public AppType getAppType() {
        return AdManager.getInstance().getAdMode();
    }

    @Override
    public String getApiKey() {
        return "YOUR_FLURRY_API_KEY";
    }

    @Override
    public String getAppId() {
        return getContext().getPackageName();
    }

    @Override
    public String getAccountId() {
        return "YOUR_GOOGLE_TEST_PUBLISHER_ID";
    }

    @Override
    public Environment2 getEnvironment() {
        // Every non-production build is reported as the first test environment.
        return PingerApplication.getInstance().isProduction() ? Environment2.PRODUCTION : Environment2.TEST1;
    }

    @Override
    public synchronized HttpFetcher getHttpFetcher() {
        // Because the method is synchronized, two threads cannot each build a fetcher; after the
        // first call the same instance is returned.
        if (httpFetcher == null) {
            httpFetcher = new HttpFetcher(ConnectionManager.getDefault());
        }
        return httpFetcher;
    }

    @Override
    public String getUdid() {
        return DeviceSettings2.getInstance().getDeviceId2();
    }

    /**
     * Ads are on while the account doesn't hide them (the backend's hide-ads answer) and a network
     * is connected.
     */
    @Override
    public boolean isEnabled() {
        return !AdPreferences.getInstance().isHideAds() && AppUtils.isAnyNetworkConnected();
    }

    @Override
    public boolean isAppInBackground() {
        return PingerApplication.getInstance().isInBackground();
    }

    @Override
    public boolean isLogged() {
        AbstractServiceHandler<?> service = AbstractServiceHandler.getInstance();
        return service != null && service.hasSession();
    }

    @Override
    public List<String> getAllowedSchemes() {
        // A new list is built on each call, so changes the library makes to it do not reach the
        // application's list.
        return new ArrayList<String>(TFApplication.allowedSchemes);
    }

    /**
     * Only the app's deep links (host www.app-links.example with a known action) are allowed.
     */
    @Override
    public boolean isAllowed(Uri uri) {
        // Comparing from the literal side returns false for a URI with no host instead of
        // throwing.
        return "www.app-links.example".equals(uri.getHost())
                && DeepLinkAction.fromString(uri.getQueryParameter("action")) != null;
    }

    @Override
    public void fetchImage(String url, int width, int height, final ImageCallback callback) {
        final ImageRequest request = new ImageRequest(url);
        // load reports whether the request started; when it did, the outcome arrives later in
        // handleMessage2.
        boolean started = request.load(new MessageHandler() {
            @Override
            public void handleMessage2(Request2 r, Message msg) {
                Bitmap bitmap = request.getBitmap();
                // An error message and a missing bitmap both count as failure; msg.obj is turned
                // into text, which is "null" when it is absent.
                if (MessageLabels.isError(msg) || bitmap == null) {
                    callback.onImageError(String.valueOf(msg.obj));
                } else {
                    callback.onImageLoaded(bitmap);
                }
            }
        });
        // A request that never starts never reaches the handler, so the failure is reported here
        // with the text "empty url".
        if (!started) {
            callback.onImageError("empty url");
        }
    }
}
