// Stand-in for the Google mobile ads SDK's remote ad request service.
package app.ads;

import android.os.Bundle;
import android.os.RemoteException;

interface RemoteService {

    Bundle getBundle() throws RemoteException;
}
