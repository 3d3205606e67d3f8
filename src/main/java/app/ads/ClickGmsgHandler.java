package app.ads;

import android.net.Uri;

import java.util.Map;

/**
 * A GMSG handler for click commands.
 */
final class ClickGmsgHandler implements GmsgHandler {

  /**
   * Handle the GMSG.
   *
   * @param loader the object that received the message
   * @param params the GMSG parameters
   */
  @Override
  public void handle(final com.google.android.gms.internal.gu loader, Map<String, String> params) {
    // Without a "u" parameter the click is logged and nothing is sent.
    String urlString = params.get("u");
    if (urlString == null) {
      AdLog.error("URL missing from click GMSG.");
      return;
    }
    Uri url = Uri.parse(urlString);
    // If appending fails, the click is still sent with the unmodified URL.
    try {
      UrlParameterAppender conversionI = loader.ć();
      // A null appender, or one that declines the URL, leaves it unchanged.
      if (conversionI != null && conversionI.canAppend(url)) {
        url = conversionI.appendParameter(url, loader.getContext());
      }
    } catch (ConfigException2 e) {
      AdLog.error("Unable to append parameter to URL: " + urlString);
    }
    String clickThroughUrl = url.toString();
    GmsgTrackRequest httpClick = new GmsgTrackRequest(loader.getContext(),
        loader.ˮ͍().櫯, clickThroughUrl);
    httpClick.send();
  }
}
