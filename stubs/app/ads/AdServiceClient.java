// Stand-in for the Google mobile ads SDK's client of the Play services ad request service: Play
// services are not on this device, so connect() reports a failed connection.
package app.ads;

import android.content.Context;

class AdServiceClient {

    private final GmsConnection.FailureListener failureListener;

    AdServiceClient(Context context, GmsConnection.ConnectionListener listener,
            GmsConnection.FailureListener failureListener, int version) {
        this.failureListener = failureListener;
    }

    void connect() {
        failureListener.onConnectionFailed(new ConnectionFailure());
    }

    RemoteService getService() {
        return null;
    }

    boolean isConnecting() {
        return false;
    }

    boolean isConnected() {
        return false;
    }

    void disconnect() {
    }
}
