// Stand-in for the Google Play services client connection callbacks.
package app.ads;

import android.os.Bundle;

public interface GmsConnection {

    interface ConnectionListener {

        void onConnected(Bundle hint);

        void onConnectionSuspended(int cause);
    }

    interface FailureListener {

        void onConnectionFailed(ConnectionFailure failure);
    }
}
