/*
 * Reports an app pause to Tapjoy when run, skipping the call unless TextFreeService holds a
 * session and a Tapjoy connect instance already exists.
 */
package app.ads;

import com.galvidex.sideline.adlib.app.AdlibApplication;
import com.tapjoy.TapjoyConnect;

public class AppPauseRunnable implements Runnable {
    final AdlibApplication application;

    public AppPauseRunnable(AdlibApplication adlibApplication) {
        application = adlibApplication;
    }

    @Override
    public void run() {
        if (TextFreeService.getInstance().hasSession() && TapjoyConnect.getTapjoyConnectInstance() != null)
            TapjoyConnect.getTapjoyConnectInstance().appPause();
    }
}
