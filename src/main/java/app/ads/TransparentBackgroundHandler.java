/*
 * Sets a listener's transparent-background flag from the "transparentBackground" command
 * parameter.
 */
package app.ads;

import java.util.Map;

@Keep
public class TransparentBackgroundHandler implements GmsgHandler {

  private final TransparentBackgroundListener transparentListener;

  public TransparentBackgroundHandler(TransparentBackgroundListener listener) {
    transparentListener = listener;
  }

  @Override
  public void handle(com.google.android.gms.internal.gu loader, Map<String, String> params) {
    // Only the exact value "1" turns it on; a missing key, "true" or "0" all give false.
    boolean transparent = "1".equals(params.get("transparentBackground"));
    transparentListener.setTransparentBackground(transparent);
  }
}
