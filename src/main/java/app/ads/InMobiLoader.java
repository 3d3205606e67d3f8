/*
 * Builds an InMobi request from the source's site id, the configured or client IP, the user agent,
 * the account's age and gender, the locale and the location. createRequest hands back the request
 * built in prepare, so prepare must run first.
 */
package app.ads;

import java.util.Locale;

public class InMobiLoader extends AdRequestHandler<NativeAd> {

    private InMobiAdRequest request;

    @Override
    public void prepare(AdConfig context, AdPreferences config, AdRequest2 adRequest, AdSource source) {
        request = new InMobiAdRequest(source.getSiteId(),
                config.isUseIp() ? config.getIp() : config.getConnectParams().getClientIp(),
                config.getUserAgent());
        request.setGpid(AdPreferences.getInstance().getGoogleAdvertisingId());
        request.setAge(context.getAccount().getAge());
        request.setGender(context.getAccount().getGender());
        request.setLocale(Locale.getDefault().toString());
        request.setLocation(AdManager.getInstance().getLocation());
    }

    @Override
    protected AdRequest4 createRequest() {
        return request;
    }
}
