/*
 * Writes the "string" parameter of a log command to the info log.
 */
package app.ads;

import java.util.Map;

final class LogGmsgHandler implements GmsgHandler {

  @Override
  public void handle(final com.google.android.gms.internal.gu loader, Map<String, String> params) {
    AdLog.info("Received log message: " + params.get("string"));
  }
}
