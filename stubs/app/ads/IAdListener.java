// Stand-in for the Google mobile ads SDK's remote ad listener interface and its stub.
package app.ads;

public interface IAdListener {

    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();

    void onAdClicked();

    abstract class Stub implements IAdListener {
    }
}
