package app.ads;

import android.content.Intent;

import com.galvidex.common.activities.base.Splash;

/**
 * Fetches the splash's next intent on the thread this runs on, then posts a LaunchNextScreenTask
 * to the splash handler to start it.
 */
public class SplashNextTask implements Runnable {
    final Splash splash;
    
    public SplashNextTask(Splash splash) {
        super();
        this.splash = splash;
    }
    
    public void run() {
        final Intent intent = this.splash.getNextIntent();
        this.splash.handler.post(new LaunchNextScreenTask(this, intent));
    }
}
