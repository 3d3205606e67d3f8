package com.galvidex.common.activities.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.ClassMark;

import java.util.logging.Level;

import app.ads.AppUtils;
import app.ads.FileLogger;
import app.ads.UserInteractionManager;

@ClassMark(data = "WztIozXvYWV38rbkfOivzkSNLAD")
public abstract class PingerActivity extends SherlockFragmentActivity {
    /**
     * This is an instance field, not a constant. showMOS resets the extra to false, so a single
     * request shows MOS at most once.
     */
    public String KEY_SHOW_MOS = "show_mos";
    protected boolean fromUserLeaveHint;
    protected boolean isFinishingOnAppResume;
    /**
     * Clears the MOS dialog reference when it is dismissed.
     */
    protected MosDismissListener mosDismissListener;
    protected Dialog mosDialog;
    private boolean ignoreAction;
    private boolean ignoreMOS;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Each lifecycle callback is forwarded to the application so it can track activity state.
        PingerApplication.getInstance().onActivityCreated(this);
        mosDismissListener = new MosDismissListener();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PingerApplication.getInstance().onActivityNewIntent(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PingerApplication.getInstance().onActivityRestarted(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start. Only onUserLeaveHint sets it again.
        fromUserLeaveHint = false;
        showMOS();
        // While finishing on app resume, both start and stop are withheld from the application, so
        // its start/stop reports stay paired.
        if (!isFinishingOnAppResume) {
            PingerApplication.getInstance().onActivityStarted(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isFinishingOnAppResume) {
            PingerApplication.getInstance().onActivityStopped(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PingerApplication.getInstance().onActivityResumed(this);
        // Re-armed on each resume, so the first ignoreAction() call after a resume returns false.
        ignoreAction = false;
    }

    /**
     * Sets ignore action.
     *
     * @param ignoreAction the ignore action
     */
    public void setIgnoreAction(boolean ignoreAction) {
        this.ignoreAction = ignoreAction;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PingerApplication.getInstance().onActivityPaused(this);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        fromUserLeaveHint = true;
        PingerApplication.getInstance().onActivityUserLeaveHint(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        UserInteractionManager.getInstance().onUserActivity();
    }

    @Override
    protected void onDestroy() {
        if (mosDialog != null && mosDialog.isShowing()) {
            mosDialog.dismiss();
        }
        super.onDestroy();
        PingerApplication.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void finish() {
        // The application is told before super.finish(), while the activity is not yet finishing.
        PingerApplication.getInstance().onActivityFinished(this);
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FileLogger.getInstance().log(Level.INFO, getClass().getSimpleName() + ".onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FileLogger.getInstance().log(Level.INFO, getClass().getSimpleName() + ".onRestoreInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FileLogger.getInstance().log(Level.INFO, getClass().getSimpleName() + ".onConfigurationChanged");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FileLogger.getInstance().log(Level.INFO, getClass().getSimpleName() + ".onWindowFocusChanged = " + hasFocus);
    }

    /**
     * Ignores MOS. In other words, call this method before calling {@code super.onStart()} so that
     * MOS won't show for this {@code Activity}
     */
    public void ignoreMOS() {
        ignoreMOS = true;
    }

    /**
     * Checks if ignoreAction is set to {@code true}, if so then it returns {@code true}, otherwise it
     * sets {@code ignoreAction} to {@code true} and returns {@code false}.
     *
     * @return the boolean
     */
    public boolean ignoreAction() {
        // One-shot guard: the first call arms it and returns false. Later calls return true until
        // onResume or setIgnoreAction(false) resets it.
        if (ignoreAction) {
            return true;
        } else {
            ignoreAction = true;
            return false;
        }
    }

    /**
     * Checks if there is active network connection, if so then MOS is shown, if it has one.
     */
    protected void showMOS() {
        // ignoreMOS skips a single onStart and is cleared here. Beyond that, MOS needs a network
        // connection, either the app returning from background or the show_mos extra, hasMOS(),
        // and no notification launch.
        if (ignoreMOS) {
            ignoreMOS = false;
            return;
        }
        //if there is connection
        if (AppUtils.isAnyNetworkConnected()
                && ((PingerApplication.getInstance().isInBackground() || getIntent()
                .getBooleanExtra(KEY_SHOW_MOS, false)) && hasMOS() && !fromNotification())) {
            // important to set show mos to false
            getIntent().putExtra(KEY_SHOW_MOS, false);
            // A MOS already showing is kept rather than replaced.
            if (mosDialog != null && mosDialog.isShowing()) {
                return;
            }
            if (mosDialog != null) {
                // The listener is detached first because the old dialog's dismiss callback could
                // run after the new dialog is assigned and clear that reference.
                mosDialog.setOnDismissListener(null);
                mosDialog.dismiss();
            }

            mosDialog = createMOS();
            mosDialog.setOnDismissListener(mosDismissListener);
            mosDialog.setOwnerActivity(this);
            mosDialog.show();
        }
    }

    /**
     * Creates mos dialog.
     *
     * @return the dialog to be shown
     */
    protected abstract Dialog createMOS();

    /**
     * Checks weather MOS is appropriate at all.
     *
     * @return the boolean
     */
    protected abstract boolean hasMOS();

    /**
     * Checks if this activity has just been opened from a notification. If it
     * has, the MOS dialog should not be shown.
     *
     * @return the boolean
     */
    protected abstract boolean fromNotification();

    /**
     * Automatic null MOS dialog reference after dismiss
     */
    public class MosDismissListener implements DialogInterface.OnDismissListener {

        protected MosDismissListener() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            //null reference to allow MOS to show another time
            mosDialog = null;
        }
    }
}
