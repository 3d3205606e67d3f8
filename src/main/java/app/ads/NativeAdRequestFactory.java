/*
 * Maps a network type to the request class used for RECT and FULL_SCREEN ads; two constants have a
 * class, and every other one goes through Assertions.check and returns null.
 */
package app.ads;

public class NativeAdRequestFactory
{
    public static AdRequest3<?> create(final AdNetworkType adNetworkType) {
        switch (adNetworkType) {
            default:
                Assertions.check(BuildFlags.DEBUG, "Unhandled native ad. type = " + adNetworkType);
                return null;
            case VASTAiMatch:
                return new VastNativeAdRequest();
            case VASTNexage:
                return new NexageAdRequest();
        }
    }
}
