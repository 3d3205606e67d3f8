/*
 * Builds the ad source for a request from its network type, after ruling out video reward
 * requests. Each case hands the whole request to the source's constructor, so the source reads
 * what it needs from the request itself. Network types with no case, such as AdColony and TapJoy,
 * yield null, and so do video reward requests.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

/**
 * Creates an ad source for an ad request
 */
public class AdNetworkFactory2 {

    public static AdSource create(AdRequest2 adRequest) {

        // no ad source for video reward ads
        if (adRequest.getTargeting().getAdType() == AdView.AdType.VIDEO_REWARD) {
            return null;
        }

        AdSource source = null;
        AdNetworkType networkType = adRequest.getNetworkType();
        // A null network type throws NullPointerException at this switch.
        switch (networkType) {
            case Pinger:
                source = new DefaultAdSource(adRequest);
                break;
            case AiMatch:
            case VASTAiMatch:
                source = new AiMatchAdSource(adRequest);
                break;
            case Mopub:
                source = new HashedSlotAdSource(adRequest);
                break;
            case InMobiStory:
                source = new InMobiAdSource(adRequest);
                break;
            case InMobiAction:
                source = new InMobiAdSource(adRequest);
                break;
            case OpenXStory:
                source = new OpenXAdSource(adRequest);
                break;
            case OpenXAction:
                source = new OpenXAdSource(adRequest);
                break;
            case VASTNexage:
                source = new VastAdSource(adRequest);
                break;
            case Flurry:
                source = new YahooAdSource(adRequest);
                break;
            case AppLift:
                source = new SecureHashAdSource(adRequest);
                break;
            case TripleLift:
                source = new InaStoryAdSource(adRequest);
                break;
        }

        return source;
    }

}
