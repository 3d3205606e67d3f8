/*
 * Keeps a session depth counter and a last display time in AdPreferences. getSessionDepth resets
 * the depth to 1 and stores the current time when more than 15 minutes have passed since the last
 * stored time. incrementSessionDepth adds one and stores the time, so each increment restarts the
 * window.
 */
package app.ads;

public class SessionDepthHelper {

  // 15 mins, expressed in ms.
  private static final long SESSION_DEPTH_TIMEOUT_DELAY = 15 * 1000 * 60;

  public static int getSessionDepth() {
    int sessionDepth = AdPreferences.getInstance().getNexageSessionDepth();
    long lastLoadTime = AdPreferences.getInstance().getNexageLastDisplayTime();
    long now = System.currentTimeMillis();
    // Reset session depth.
    if (now - lastLoadTime > SESSION_DEPTH_TIMEOUT_DELAY) {
      sessionDepth = 1;
      AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, "NexageSessionDepthHelper reseting sessionDept; saving lastDisplayTime  = " + now);
      AdPreferences.getInstance().setNexageSessionDepth(1);
      AdPreferences.getInstance().setNexageLastDisplayTime(now);
    }

    AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, "NexageSessionDepthHelper sessionDept = " + sessionDepth + " now = " + now);
    return sessionDepth;
  }

  public static void incrementSessionDepth() {
    // No timeout check here: a stale depth is incremented unless getSessionDepth ran first and
    // reset it.
    int sessionDepth = AdPreferences.getInstance().getNexageSessionDepth();
    sessionDepth++;
    long now = System.currentTimeMillis();
    AdPreferences.getInstance().setNexageSessionDepth(sessionDepth);
    AdPreferences.getInstance().setNexageLastDisplayTime(now);
    AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, "NexageSessionDepthHelper incrementing sessionDepth, value = " + sessionDepth
        + " saving lastDisplayTime  = " + now);
  }
}
