/*
 * Receives interstitial ad events from a remote caller and forwards them under one lock. While a
 * mediation callback is set, the first close or load failure is reported to it as a single result
 * and the callback is then cleared. A close that goes to the callback skips the listener. Open,
 * click, load and leave-application events reach the listener whenever one is set.
 */
package app.ads;

@Keep
public final class MediationInterstitialWrapper extends IAdListener.Stub {

  private final Object lock = new Object();
  private AdEventListener2 listener;
  private MediationAdapterWrapper.Callback adapterWrapper;

  @Override
  public void onAdClosed() {
    synchronized (lock) {
      if (adapterWrapper != null) {
        // A close with a pending callback reports result 0 and returns before the listener is
        // notified.
        adapterWrapper.onResult(0);
        adapterWrapper = null;
        return;
      }

      if (listener != null) {
        listener.onAdClosed();
      }
    }
  }

  @Override
  public void onAdOpened() {
    synchronized (lock) {
      if (listener != null) {
        listener.onAdOpened();
      }
    }
  }

  @Override
  public void onAdLeftApplication() {
    synchronized (lock) {
      if (listener != null) {
        listener.onAdLeftApplication();
      }
    }
  }

  @Override
  public void onAdLoaded() {
    synchronized (lock) {
      if (listener != null) {
        listener.onAdLoaded();
      }
    }
  }

  @Override
  public void onAdClicked() {
    synchronized (lock) {
      if (listener != null) {
        listener.onAdClicked();
      }
    }
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    synchronized (lock) {
      if (adapterWrapper != null) {
        // Error code 3 maps to result 1; any other code, for example 0, maps to 2.
        int wrappedErrorCode = 2;

        if (errorCode == 3) {
          wrappedErrorCode = 1;
        }

        adapterWrapper.onResult(wrappedErrorCode);
        adapterWrapper = null;
      }
    }
  }

  public void setListener(AdEventListener2 listener) {
    synchronized (lock) {
      this.listener = listener;
    }
  }

  public void setAdapterWrapper(MediationAdapterWrapper.Callback adapterWrapper) {
    synchronized (lock) {
      this.adapterWrapper = adapterWrapper;
    }
  }
}
