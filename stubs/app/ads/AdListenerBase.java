// Stand-in for the Google mobile ads SDK's AdListener, under the name the code uses.
package app.ads;

public abstract class AdListenerBase {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
