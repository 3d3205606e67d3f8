/*
 * Chooses the per-response task for one waterfall step by the ad type of the request's targeting.
 * Rectangle and full-screen go to the common factory, native to the native factory, and reward
 * video to the reward factory. The response object passes through untyped, and the common and
 * native factories cast it.
 */
package app.ads;

import java.util.concurrent.Semaphore;

public class AdLoadTaskFactory {

    public static <T> AdLoadTask createTask(AdConfig config, AdPreferences session,
                                            AdRequest2 adNetwork, T data,
                                            Semaphore semaphore) {

        AdLoadTask adLoader = null;

        switch (adNetwork.getTargeting().getAdType()) {
            case RECT:
            case FULL_SCREEN:
                adLoader = CommonAdTaskFactory.createCommonTask(config, session, adNetwork, data, semaphore);
                break;
            case NATIVE_AD:
                adLoader = NativeAdTaskFactory.createNativeTask(config, session, adNetwork, data, semaphore);
                break;
            case VIDEO_REWARD:
                adLoader = RewardRequestFactory.createRewardRequest(config, session, adNetwork, semaphore);
                break;
            default:
                // An unhandled type leaves adLoader null after the assertion.
                Assertions.check(BuildFlags.debug, "Unhandled waterfall = " + adNetwork.getTargeting().getWaterfall());
        }

        return adLoader;
    }
}
