/*
 * Holds the fixed content of an app-install native ad and exposes it through the remote interface.
 * Images are wrapped anew on each get call. Impressions and clicks are forwarded to a listener set
 * by setListener; until then they only log a warning and return. All listener access goes through
 * one lock, so setListener does not race the forwarding calls.
 */
package app.ads;

import android.graphics.drawable.Drawable;

@Keep
public class NativeAppInstallAd extends INativeAppInstallAd.Stub implements MediationAdListener.MediationResult {

  private static final byte[] encoded = {89, 82, 85, -98};
  private static int maxRetries = 10;
  private final Object lock = new Object();
  private final String headline;
  private final Drawable icon;
  private final Drawable image;
  private final double starRating;
  private final String callToAction;
  private final String body;
  private final String store;
  private final String price;
  private MediationAdListener listener;

  public NativeAppInstallAd(String headline, Drawable image, String price, Drawable icon,
                            String callToAction, double starRating, String body, String store) {
    this.headline = headline;
    this.image = image;
    this.price = price;
    this.icon = icon;
    this.callToAction = callToAction;
    this.starRating = starRating;
    this.body = body;
    this.store = store;
  }

  // Builds a string from the encoded byte table.
  private static String decode(int pos, int stateArg, int optionArg) {
    // Each output byte is the running value delta. It starts from pos, then drops by successive
    // table entries, beginning just after index 3 - 2*optionArg. The output has 2*stateArg+1
    // bytes.
    int delta = pos * 2 + 50;
    byte[] initValues = encoded;
    byte[] data = new byte[stateArg * 2 + 1];
    int index = 3 - optionArg * 2;
    int buffPos = 0;
    int length = data.length - 1;
    if (initValues == null) {
      delta = index + -length;
    }
    while (true) {
      data[buffPos] = (byte) delta;
      if (buffPos == length) {
        // String(byte[], int hibyte) uses hibyte as each char's high byte, so with 0 every byte
        // becomes one char.
        return new String(data, 0);
      }
      buffPos++;
      index++;
      delta += -initValues[index];
    }
  }

  @Override
  public String getHeadline() {
    return this.headline;
  }

  @Override
  public String getCallToAction() {
    return this.callToAction;
  }

  @Override
  public double getStarRating() {
    return this.starRating;
  }

  @Override
  public String getBody() {
    return body;
  }

  @Override
  public String getStore() {
    return store;
  }

  @Override
  public ImageHolder getIcon() {
    return DrawableUtil.wrap(icon);
  }

  @Override
  public String getPrice() {
    return price;
  }

  @Override
  public void recordImpression() {
    synchronized (lock) {
      if (listener == null) {
        AdLog.warn("Attempt to record impression before app install ad initialized.");
        return;
      }
      listener.recordImpression();
    }
  }

  @Override
  public ImageHolder getImage() {
    return DrawableUtil.wrap(image);
  }

  @Override
  public void performClick(int clickType) {
    synchronized (lock) {
      if (listener == null) {
        AdLog.warn("Attempt to perform click before app install ad initialized.");
        return;
      }
      int i = clickType;
      // The click's first argument is built by decode with all-zero arguments rather than taken
      // from a literal.
      String str = decode(0, 0, 0);
      this.listener.performClick(str, i);
    }
  }

  @Override
  public void setListener(MediationAdListener listener) {
    synchronized (lock) {
      this.listener = listener;
    }
  }

}
