/*
 * Base splash screen that starts the next-screen lookup at most once at a time. next2 sets
 * nextInProgress and runs a SplashNextTask on a new thread. Dismissing a network error alert also
 * calls next2, and the MOS dialog is never shown.
 */
package com.galvidex.common.activities.base;

import android.content.Intent;
import android.os.Message;

import app.ads.FileLogger;
import app.ads.SplashNextTask;

public abstract class Splash extends ListenerActivity{

   private boolean nextInProgress;

    public static boolean setNextInProgress(Splash splash, boolean inProgress) {
        splash.nextInProgress = inProgress;
        return inProgress;
    }

    @Override
    protected void showMOS() {
        //don't show MOS for splash screen
    }

    @Override
    public void onNetworkErrorAcknowledged(Message message) {
        next2();
    }

    public void next2() {
        // Calls made while the flag is set are dropped until setNextInProgress clears it.
        if (nextInProgress) {
            FileLogger.getInstance().info("next() has been called before, but not completed. Skipping this one.");
            return;
        }

        FileLogger.getInstance().info("next() has been called. Get next intent async.");
        nextInProgress = true;
        new Thread(new SplashNextTask(this)).start();
    }

    public abstract Intent getNextIntent();
}
