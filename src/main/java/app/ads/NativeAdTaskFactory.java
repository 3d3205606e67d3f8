/*
 * Picks the native task by network. Most networks get a plain image download, AppLift and
 * OpenXAction get a URL-gated download, and AiMatch gets the scheme-limited gate. The response is
 * cast to NativeAd, and unknown networks trigger the assertion and return null.
 */
package app.ads;

import java.util.concurrent.Semaphore;

public class NativeAdTaskFactory {

    public static <T> AdLoadTask createNativeTask(AdConfig config, AdPreferences session,
                                                  AdRequest2 adNetwork, T data,
                                                  Semaphore semaphore) {

        switch (adNetwork.getNetworkType()) {
            case Pinger:
            case Mopub:
            case Flurry:
            case InMobiAction:
            case InMobiStory:
            case OpenXStory:
            case TripleLift:
                return new NativeImageTask(config, adNetwork, (NativeAd) data, semaphore);

            case AppLift:
            case OpenXAction:
                return new ActionLinkTask(config, adNetwork, (NativeAd) data, semaphore);

            case AiMatch:
                return new AiMatchActionTask(config, adNetwork, (NativeAd) data, semaphore);

            default:
                Assertions.check(BuildFlags.debug, "Unhandled native ad network = " + adNetwork.getNetworkType());
        }

        return null;
    }
}
