/*
 * Holds the fixed content of a native content ad and serves it through the remote interface,
 * wrapping the image and icon drawables anew on each request. Impression and click requests go to
 * a listener set through setListener and are guarded by one lock. Before a listener is set, they
 * log a warning and return.
 */
package app.ads;

import android.graphics.drawable.Drawable;

@Keep
public class NativeContentAd extends INativeContentAd.Stub implements MediationAdListener.MediationResult {

  private final Object lock = new Object();
  private final String headline;
  private final Drawable image;
  private final String body;
  private final String callToAction;
  private final Drawable icon;
  private final String price;
  /**
   * Null until setListener runs, and read only while holding lock.
   */
  private MediationAdListener listener;

  public NativeContentAd(String headline, Drawable image, String price, Drawable icon,
                         String callToAction, String body) {
    this.headline = headline;
    this.image = image;
    this.price = price;
    this.icon = icon;
    this.callToAction = callToAction;
    this.body = body;
  }

  @Override
  public String getHeadline() {
    return this.headline;
  }

  @Override
  public ImageHolder getImage() {
    return DrawableUtil.wrap(image);
  }

  @Override
  public String getBody() {
    return this.body;
  }

  @Override
  public String getCallToAction() {
    return this.callToAction;
  }

  @Override
  public String getPrice() {
    return price;
  }

  @Override
  public void recordImpression() {
    synchronized (lock) {
      if (listener == null) {
        AdLog.warn("Attempt to record impression before content ad initialized.");
        return;
      }
      listener.recordImpression();
    }
  }

  @Override
  public ImageHolder getIcon() {
    return DrawableUtil.wrap(icon);
  }

  @Override
  public void performClick(int clickType) {
    synchronized (lock) {
      if (listener == null) {
        AdLog.warn("Attempt to perform click before content ad initialized.");
        return;
      }
      // Clicks always pass the literal "1" as the first argument, together with the caller's click
      // type.
      listener.performClick("1", clickType);
    }
  }

  @Override
  public void setListener(MediationAdListener listener) {
    synchronized (lock) {
      this.listener = listener;
    }
  }
}
