/*
 * Looks up the Google advertising ID on a background thread and stores it on the main thread.
 * doInBackground passes its parameters to fetchAdvertisingId. Its result, which is null after any
 * caught failure, reaches onPostExecute and then saveAdvertisingId. That method writes the ID and
 * the limit-ad-tracking flag into the preference and settings singletons and logs the outcome.
 */
package app.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.logging.Level;

@SuppressWarnings({"rawtypes", "unchecked"})
public class AdvertisingIdTask extends AsyncTask {
    Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAdvertisingId((Void[]) params);
    }

    @Override
    protected void onPostExecute(final Object info) {
        saveAdvertisingId((AdvertisingIdClient.Info) info);
    }

    public AdvertisingIdTask(Context context) {
        this.context = context;
    }

    // This is a blocking lookup, reached only from doInBackground on the worker thread. Each
    // caught exception is printed and leaves adInfo null, so callers see failure only as a null
    // result.
    protected AdvertisingIdClient.Info fetchAdvertisingId(final Void... ignored) {
        AdvertisingIdClient.Info adInfo = null;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (InitException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PlayServicesRepairException e) {
            e.printStackTrace();
        }

        return adInfo;
    }

    protected void saveAdvertisingId(final AdvertisingIdClient.Info adInfo) {
        // A task cancelled before delivery writes nothing and logs nothing, not even the failure
        // message.
        if (!isCancelled()) {
            if (adInfo != null) {
                AdPreferences.getInstance().setGoogleAdvertisingId(adInfo.getId());
                // The same ID is written to a second store, so both hold the value from this one
                // lookup.
                DeviceSettings2.getInstance().setAdvertisingId(adInfo.getId());
                AdPreferences.getInstance().setLimitAdTrackingEnabled(adInfo.isLimitAdTrackingEnabled());
                FileLogger.getInstance().log(Level.INFO, "Google advertising id saved with value: " + adInfo.getId() + 
                        ". Ad tracking limit enabled: " + adInfo.isLimitAdTrackingEnabled());
            } else {
                FileLogger.getInstance().log(Level.INFO, "Could not retrieve Google advertising id");
            }
        }
    }
}
