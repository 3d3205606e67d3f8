/*
 * Callbacks for ad clicks, closes, app exits, loads and opens.
 */
package app.ads;

public interface AdEventListener2 {

  void onAdClicked();

  void onAdClosed();

  void onAdLeftApplication();

  void onAdLoaded();

  void onAdOpened();

}
