/*
 * Maps an ad network type to a new loader that can prepare and fetch ads of that type. The Action
 * and Story variants of InMobi and OpenX share one loader class. Any type not listed hits a debug
 * assertion and yields null.
 */
package app.ads;

public class AdLoaderFactory {
    public static AdRequest3<?> create(AdNetworkType type) {
        // A null type throws NullPointerException here, before any case is checked.
        switch (type) {
            case Flurry:
                return new FlurryNativeLoader();
            case InMobiAction:
            case InMobiStory:
                return new InMobiLoader();
            case OpenXAction:
            case OpenXStory:
                return new OpenXLoader();
            case AppLift:
                return new VideoRewardAdRequest();
            case TripleLift:
                return new TripleLiftLoader();
            case Mopub:
                return new MopubLoader();
            case AiMatch:
                return new ServerAdRequest();
            case Pinger:
                return new PingerLoader();
        }

        Assertions.assertTrue(BuildFlags.DEBUG,"Unhandled native ad. type = " + type);
        return null;
    }
}
