/*
 * Supplies a device location for a given time value, and can be disconnected.
 */
package app.ads;

import android.location.Location;

public interface LocationProvider {
  void disconnect();

  Location getLocation(long time);
}
