// Stand-in for the Google mobile ads SDK's wrapper of a mediation adapter.
package app.ads;

import android.os.RemoteException;

public class MediationAdapterWrapper {

    public interface Adapter {
        void destroy() throws RemoteException;
    }

    public interface Callback {
        void onResult(int result);
    }

    public Adapter adapter;
}
