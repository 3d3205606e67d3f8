/*
 * Fetches an ad info bundle from a remote service and hands it to a callback. requestAdInfo
 * returns an empty bundle at once when the availability check is nonzero. Otherwise it builds an
 * AdInfoRequester, whose client connects and answers through the listener methods. Each of those
 * methods gives the callback a bundle, which is empty on failure.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Ad Request Helper
 */
@KeepClass
public final class AdRequestHelper {

    /**
     * Request Ad Info; reports an empty bundle when the service is unavailable.
     */
    public static void requestAdInfo(Context context, AdInfoCallback callback) {
        // Any nonzero result skips the connection entirely.
        if (PlayServicesChecker.checkAvailable(context) != 0) {
            callback.onAdInfo(BundleUtils.empty());
            return;
        }

        // The instance is not stored; its constructor starts the connection.
        new AdInfoRequester(context, callback);
    }

    /**
     * Receives the ad info bundle.
     */
    public interface AdInfoCallback {

        /**
         * Handle Ad Info
         */
        void onAdInfo(Bundle adInfo);
    }

    public static final class AdInfoRequester implements GmsConnection.ConnectionListener, GmsConnection.FailureListener {

        private final AdInfoCallback callback;

        private final Object lock = new Object();

        private final AdServiceClient client;

        public AdInfoRequester(Context context, AdInfoCallback callback) {
            this(context, callback, false);
        }

        /**
         * With skip true, the client is created but never connected here.
         */
        AdInfoRequester(Context context, AdInfoCallback callback, boolean skip) {
            this.callback = callback;
            this.client = new AdServiceClient(context, this, this, 6587000);

            if (!skip)
                this.client.connect();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            AdLog.info("Disconnected from remote ad request service.");
        }

        @Override
        public void onConnected(Bundle hint) {
            // Starts empty, so a null service or a caught exception still reports an empty bundle.
            Bundle bundle = BundleUtils.empty();
            synchronized (lock) {
                try {
                    RemoteService remoteService = client.getService();
                    if (remoteService != null) {
                        bundle = remoteService.getBundle();
                    }
                } catch (IllegalStateException e) {
                    AdLog.error("Error when get Gservice values", e);
                } catch (RemoteException e) {
                    AdLog.error("Error when get Gservice values", e);
                } finally {
                    // The finally block disconnects whether or not the read succeeded, but only
                    // when the client is connecting or connected.
                    if (client.isConnecting() || client.isConnected()) {
                        client.disconnect();
                    }
                }
            }
            // Called outside the lock, after any disconnect.
            callback.onAdInfo(bundle);
        }

        @Override
        public void onConnectionFailed(ConnectionFailure connectionFailure) {
            // A failed connection reports an empty bundle, matching the unavailable-service path.
            this.callback.onAdInfo(BundleUtils.empty());
        }
    }
}
