package app.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the device location for ad targeting, from the passive and network providers, and
 * sends 2083 on each new fix.
 */
public class LocationTracker implements LocationListener {

    /**
     * Where a location used for an ad came from.
     */
    public enum DataSource {
        TEST, DEVICE, CACHE, SERVER
    }

    private static LocationTracker instance;

    private boolean running;

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    private LocationManager getManager() {
        return (LocationManager) AdManager.getInstance().getAppConfig().getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts listening again, for example after the app returned to the foreground. Without the
     * location permission nothing is followed.
     */
    public void restartLocation() {
        LocationManager manager = getManager();
        try {
            manager.removeUpdates(this);
            running = false;
            for (String provider : new String[] {LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 5 * 60 * 1000L, 500f, this, Looper.getMainLooper());
                    running = true;
                }
            }
        } catch (SecurityException e) {
            running = false;
        }
    }

    /**
     * The most recent last-known location of all providers, or null.
     */
    public Location getBestLastKnownLocation() {
        Location best = null;
        LocationManager manager = getManager();
        try {
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return best;
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        AdPreferences.getInstance().setCachedLocation(location);
        RequestService.getInstance().dispatch(2083);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
