package app.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * What the app hands the ad library: its context and activity, the user's targeting data, its
 * ids and environment, and its host. AdManager.getAppConfig() returns it.
 */
public abstract class AdConfig {

    public abstract Context getContext();

    /**
     * The activity in front, or null while the app is in the background.
     */
    public abstract Activity getActivity();

    public abstract Account2 getAccount();

    public abstract AppType getAppType();

    public abstract String getApiKey();

    public abstract String getAppId();

    public abstract String getAccountId();

    public abstract Environment2 getEnvironment();

    public abstract HttpFetcher getHttpFetcher();

    public abstract String getUdid();

    public abstract boolean isEnabled();

    public abstract boolean isAppInBackground();

    public abstract boolean isLogged();

    /**
     * The schemes of the app's own links.
     */
    public abstract List<String> getAllowedSchemes();

    /**
     * Whether the app can open this link of one of its own schemes.
     */
    public abstract boolean isAllowed(Uri uri);

    public abstract void fetchImage(String url, int width, int height, ImageCallback callback);

    public Account2 getDemographics() {
        return getAccount();
    }

    public Context getController() {
        return getContext();
    }

    public Context getLocation() {
        return getContext();
    }

    public String getDeviceId() {
        return getUdid();
    }

    public boolean isDeferred() {
        return isAppInBackground();
    }
}
