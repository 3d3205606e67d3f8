package app.ads;

import android.content.Intent;

import com.galvidex.common.activities.base.Splash;

/**
 * Posted by SplashNextTask: starts the next activity, finishes the splash screen, and then clears
 * the splash's next-in-progress flag.
 */
class LaunchNextScreenTask implements Runnable {
    final SplashNextTask task;
    final Intent intent;
    
    LaunchNextScreenTask(SplashNextTask splashNextTask, final Intent intent) {
        super();
        this.task = splashNextTask;
        this.intent = intent;
    }
    
    public void run() {
        task.splash.startActivity(intent);
        task.splash.finish();
        FileLogger.getInstance().info("next() Next intent has been extracted. Launch next screen and release flag.");
        // The flag is released last, after the new screen has been started and the splash
        // finished.
        Splash.setNextInProgress(task.splash, false);
    }
}
