package com.galvidex.common.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.ApiKey;

import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;

import app.ads.AppUtils;
import app.ads.FileLogger;
import app.ads.RequestService2;
import app.ads.SharedTimer;

/**
 * Responsible for finding and getting the users location data. The way this works is that request
 * to tell the {@link LocationManager} to send location data is last, the {@link PingerLocationManager}
 * will wait up to {@link PingerLocationManager#TIMEOUT} milliseconds, if it doesn't receive location data,
 * the task times out and resets the {@link LocationManager} to stop actively looking for the location data.
 */
@ApiKey(key="YOUR_API_KEY")
public class PingerLocationManager {

    /** Tag to access device shared preferences with */
    private static final String SP_NAME = "com.galvidex.common.location";
    /** {@link SharedPreferences} key to retrieve latitude */
    private static final String SPK_LAT = "lat";
    /** {@link SharedPreferences} key to retrieve longitude */
    private static final String SPK_LON = "long";
    /** {@link SharedPreferences} key to retrieve timestamp of location */
    private static final String SPK_TIMESTAMP = "timestamp";
    /** {@link SharedPreferences} key to retrieve provider of the location data */
    private static final String SPK_PROVIDER = "provider";
    /** Minimum amount of time in MS that needs to pass before the location gets an update */
    private static final int MINIMUM_TIME = 0;
    /** The length of time that the {@link PingerLocationManager} will wait before timing out */
    private static final long TIMEOUT = 5 * 1000; //Five seconds
    /** The expiration date of the location data in MS */
    private static final long TIMEOUT_EXPIRATION = 7 * 24 * 60 * 60 * 1000; //One week

    /** Singleton instance of the {@link PingerLocationManager} */
    private static PingerLocationManager instance;

    /**
     * Guards listener registration, locationRequested and timeoutTask, which request(), reset(),
     * the timeout task and the listeners can change in any order.
     */
    private final Object timeoutLock = new Object();

    //System services
    /** {@link LocationManager} that will run the {@link LocationListener} objects */
    private LocationManager locationManager;

    /** {@link LocationListener} that listens for GPS location changes */
    private LocationListener gpsLocationListener;
    /** {@link LocationListener} that listens for Network location changes */
    private LocationListener networkLocationListener;
    /** {@link TimerTask} that is fired on failure for the location getter */
    private TimerTask timeoutTask;

    /** {@link SharedPreferences} instance that holds persistent information for {@link Location} */
    private SharedPreferences preferences;

    //Location requested flag
    private boolean locationRequested;

    //Available providers
    private boolean hasGPSProvider;
    private boolean hasNetworkProvider;

    /**
     * Creates a new {@link PingerLocationManager}
     */
    private PingerLocationManager(){
        //System services
        locationManager = (LocationManager) PingerApplication.getInstance().getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        gpsLocationListener = new GpsLocationListener();
        networkLocationListener = new NetworkLocationListener();

        //Shared preferences to find the user's stored location
        preferences = PingerApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        //Determine how many location providers this phone has
        List<String> l = locationManager.getAllProviders();
        // Which providers exist is checked once here; whether each is enabled is checked on every
        // request().
        hasGPSProvider = l.contains(LocationManager.GPS_PROVIDER);
        hasNetworkProvider = l.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return The {@link PingerLocationManager} singleton instance
     */
    public static PingerLocationManager getInstance(){
        // Created on first use; PingerApplication.getInstance() must already be set, so call this
        // only after Application.onCreate.
        if(instance == null){
            instance = new PingerLocationManager();
        }
        return instance;
    }

    /**
     * Returns the most recent location data
     * @return Most recent location data, null if timed out
     */
    public Location getLocation(){
        Location l = null;
        // A stored fix counts only if a provider was saved and it is under one week old
        // (604,800,000 ms); a fix saved eight days ago gives null.
        if(preferences.contains(SPK_PROVIDER) && System.currentTimeMillis() - preferences.getLong(SPK_TIMESTAMP, 0) < TIMEOUT_EXPIRATION){
            l = new Location(preferences.getString(SPK_PROVIDER, null));
            // Coordinates were stored as float, about 4e-6 degrees of resolution near 37 degrees,
            // well under a metre.
            l.setLatitude(preferences.getFloat(SPK_LAT, 0));
            l.setLongitude(preferences.getFloat(SPK_LON, 0));
        }

        FileLogger.getInstance().log(Level.INFO, "Inquire Location: "+l);
        return l;
    }

    /**
     * @return The current location requested flag
     */
    public boolean locationRequested(){
        return locationRequested;
    }

    /**
     * Resets the global PingerLocationManager by clearing all location update requests.
     */
    public void reset(){
        // Clears the requested flag as well as the updates.
        reset(false);
    }
    
    public void reset(boolean location) {
        synchronized (timeoutLock) {
            if(hasGPSProvider){
                FileLogger.getInstance().log(Level.INFO, "Remove Location Update: " + LocationManager.GPS_PROVIDER);
                locationManager.removeUpdates(gpsLocationListener);
            }
            
            if(hasNetworkProvider){
                FileLogger.getInstance().log(Level.INFO, "Remove Location Update: " + LocationManager.NETWORK_PROVIDER);
                locationManager.removeUpdates(networkLocationListener);
            }
            // After a timeout this reports whether any unexpired fix is stored, even one from an
            // earlier request.
            locationRequested = location;
            // Cancelling and dropping the reference lets the next request() schedule a new timeout.
            if(timeoutTask != null){
                timeoutTask.cancel();
            }
            timeoutTask = null;
        }
    }

    /**
     * Requests GPS and Network location updates and sets a time out task if none exists already. Once an update
     * is received, GPS location listener has preference over the Network.
     */
    public boolean request(){
        synchronized (timeoutLock) {

            // Recomputed on every call: true only if at least one present and enabled provider was
            // asked for updates.
            locationRequested = false;
            if(hasGPSProvider && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                locationRequested = true;
                FileLogger.getInstance().log(Level.INFO, "Request Location: Provider: " + LocationManager.GPS_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME, 0, gpsLocationListener);
            }
            if(hasNetworkProvider && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                locationRequested = true;
                FileLogger.getInstance().log(Level.INFO, "Request Location: Provider: " + LocationManager.NETWORK_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINIMUM_TIME, 0, networkLocationListener);
            }

            // An already pending timeout is kept, so repeated requests within five seconds share
            // the first deadline instead of stacking timers.
            if(locationRequested && timeoutTask == null){
                timeoutTask = new TimeoutTask();
                SharedTimer.getTimer().schedule(timeoutTask, TIMEOUT);
            }
            // False means no provider was both present and enabled, and no timeout was scheduled.
            return locationRequested;
        }
    }

    /**
     * Saves the location data retrieved from a {@link LocationManager} to persistent storage
     * @param newLocation Location data
     */
    protected void setLocation(Location newLocation){
        SharedPreferences.Editor e = preferences.edit();
        e.putString(SPK_PROVIDER, newLocation.getProvider());
        e.putFloat(SPK_LAT, (float) newLocation.getLatitude());
        e.putFloat(SPK_LON, (float) newLocation.getLongitude());
        // The timestamp is the time of saving, not the time of the fix, and it drives the one-week
        // expiry in getLocation.
        e.putLong(SPK_TIMESTAMP, System.currentTimeMillis());
        AppUtils.commitPreferences(e);

        Message m = new Message();
        m.what = 1035;
        m.obj = newLocation;
        RequestService2.getInstance().sendMessage(m);

        FileLogger.getInstance().log(Level.INFO, "Provider: " + newLocation.getProvider()
                                  + "; New coordinates: latitude: " + newLocation.getLatitude()
                                  + "; longitude: " + newLocation.getLongitude());
    }

    /**
     * Responsible for canceling the active requests in the {@link LocationManager} if the timeout is reached
     */
    class TimeoutTask extends TimerTask{
        @Override
        public void run(){
            // Stops both providers; locationRequested ends up true only if a fix newer than one
            // week is stored.
            PingerLocationManager.this.reset(getLocation() != null);
        }
    }

    /**
     * Listens for {@link Location} updates through the {@link LocationManager#GPS_PROVIDER}
     */
    class GpsLocationListener implements LocationListener{

        @Override
        public void onLocationChanged(Location location) {
            if(location != null){
                // A GPS fix wins: both listeners are removed so no later network fix is delivered,
                // and any GPS fix overwrites what is stored.
                synchronized (timeoutLock) {
                    FileLogger.getInstance().log(Level.INFO, "Remove Location Update: " + LocationManager.NETWORK_PROVIDER);
                    locationManager.removeUpdates(networkLocationListener);
                    FileLogger.getInstance().log(Level.INFO, "Remove Location Update: " + LocationManager.GPS_PROVIDER);
                    locationManager.removeUpdates(gpsLocationListener);
                }
                // Saving and dispatch happen outside the lock, so storage and message sending
                // never hold timeoutLock.
                setLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            FileLogger.getInstance().log(Level.INFO, "Provider Disabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            FileLogger.getInstance().log(Level.INFO, "Provider Enabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }

    /**
     * Listens for {@link Location} updates through the {@link LocationManager#NETWORK_PROVIDER}
     */
    class NetworkLocationListener implements LocationListener{

        @Override
        public void onLocationChanged(Location location) {
            // A network fix is saved only when no unexpired fix exists, so it never replaces a GPS
            // fix or any fix from the past week; otherwise the listener stays registered until a
            // GPS fix or the timeout removes it.
            if(location != null && getLocation() == null){ //only update if location has not been set
                synchronized (timeoutLock) {
                    FileLogger.getInstance().log(Level.INFO, "Remove Location Update: " + LocationManager.NETWORK_PROVIDER);
                    locationManager.removeUpdates(networkLocationListener);
                }
                setLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            FileLogger.getInstance().log(Level.INFO, "Provider Disabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            FileLogger.getInstance().log(Level.INFO, "Provider Enabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){}
    }
}
