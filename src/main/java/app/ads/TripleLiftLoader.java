/*
 * Builds an AppLift request for the source's site id, with age and gender only when not -1, plus
 * the advertising id, location, test mode and the configured or client IP. createRequest returns
 * that request once prepare has run.
 */
package app.ads;

public class TripleLiftLoader extends AdRequestHandler<NativeAd> {

    private AppLiftRequest request;

    @Override
    public void prepare(AdConfig context, AdPreferences config, AdRequest2 adRequest, AdSource source) {

        request = new AppLiftRequest(context.getContext(), source.getSiteId());
        if (context.getAccount().getAge() != -1) {
            request.setAge(context.getAccount().getAge());
        }
        if (context.getAccount().getGender() != -1) {
            request.setGender(context.getAccount().getGender());
        }
        request.setAaid(config.getGoogleAdvertisingId());
        request.setLocation(AdManager.getInstance().getLocation());

        request.setTest(config.isAdTestMode());
        // Uses the configured IP when isUseIp is set, otherwise the client IP from the connect
        // params.
        request.setIp(config.isUseIp() ? config.getIp() : config.getConnectParams().getClientIp());
    }


    @Override
    protected AdRequest4 createRequest() {
        return request;
    }
}
