/*
 * Maps the AdColony and TapJoy reward types to an EmptyAdRequest; any other type asserts in debug
 * and returns null.
 */
package app.ads;

public class RewardLoaderFactory {
    public static AdRequest3<?> create(AdNetworkType type) {
        switch (type) {
            case AdColony:
            case TapJoy:
                return new EmptyAdRequest();
        }

        Assertions.assertTrue(BuildFlags.DEBUG,"Unhandled video reward. type = " + type);
        return null;
    }
}
