package app.ads;

import java.util.Map;

/**
 * A GMSG handler for track commands.
 */
final class HttpTrackGmsgHandler implements GmsgHandler {

  /**
   * Handle the GMSG.
   *
   * @param loader the object that received the message
   * @param params the GMSG parameters
   */
  @Override
  public void handle(final com.google.android.gms.internal.gu loader, Map<String, String> params) {
    // Uses the same "u" key as click messages, but the URL is sent exactly as given, with no
    // parameter appending.
    String urlString = params.get("u");
    if (urlString == null) {
      AdLog.error("URL missing from httpTrack GMSG.");
      return;
    }
    GmsgTrackRequest trackRequest = new GmsgTrackRequest(loader.getContext(),
        loader.ˮ͍().櫯, urlString);
    trackRequest.send();
  }
}
