package app.ads;

/**
 * AdColony app id and zone ids of one app: minutes, minutes/fullscreen test, fullscreen, in-feed
 * video and in-feed video test zones. ProviderFactory picks the subclass by AppType.
 */
public abstract class ProfileKeys {
    private final String app;

    protected ProfileKeys(String app) {
        this.app = app;
    }

    public String getAppId() {
        return "YOUR_ADCOLONY_" + app + "_APP_ID";
    }

    public String getFirstKey() {
        return "YOUR_ADCOLONY_" + app + "_MINUTES_ZONE_ID";
    }

    public String getSecondKey() {
        return "YOUR_ADCOLONY_" + app + "_TEST_ZONE_ID";
    }

    public String getThirdKey() {
        return "YOUR_ADCOLONY_" + app + "_FULLSCREEN_ZONE_ID";
    }

    public String getFourthKey() {
        return "YOUR_ADCOLONY_" + app + "_INFEED_ZONE_ID";
    }

    public String getFifthKey() {
        return "YOUR_ADCOLONY_" + app + "_INFEED_TEST_ZONE_ID";
    }
}
