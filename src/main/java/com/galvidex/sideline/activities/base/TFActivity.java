package com.galvidex.sideline.activities.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.actionbarsherlock.view.MenuItem;
import com.galvidex.common.activities.base.ListenerActivity;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.AssignNumber;
import com.galvidex.sideline.activities.TFSplash;
import com.galvidex.sideline.app.TFApplication;

import app.ads.AccountManagerHolder;
import app.ads.AdManager;
import app.ads.BillingManager;
import app.ads.CallFeedbackRunnable;
import app.ads.CallNotificationHelper;
import app.ads.DialogDismissListener;
import app.ads.DialogHelper;
import app.ads.FullScreenAdManager;
import app.ads.MosStore;
import app.ads.MosWebDialog;
import app.ads.PhoneAccountRequest;
import app.ads.PhoneUtils;
import app.ads.TFProfile;
import app.ads.TextFreeService;
import app.ads.TouchHelper;
import app.ads.ZipSelectTask;

/**
 * Base of the app's screens: sends a user without a session back to the start, moves a user whose
 * number expired to a new number, offers the call survey after a sampled call, and logs out on an
 * authorization error.
 */
public abstract class TFActivity extends ListenerActivity implements DialogHelper.DialogListener {

    protected boolean isInsufficientMinutesDialogShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLoggedState();
        if (clearNotifications()) {
            CallNotificationHelper.clearAllNotifications(this);
        }
        // CallScreen sets the flag when it samples a finished call for the survey.
        if (AccountManagerHolder.getInstance4().isVoiceFeedbackShown()) {
            AccountManagerHolder.getInstance4().setVoiceFeedbackShown(false);
            handler.post(new CallFeedbackRunnable(this, AccountManagerHolder.getInstance4().getFeedbackAddress(),
                    AccountManagerHolder.getInstance4().getSipCallId()));
        }
        // Once the ad server has answered (status 1), a screen coming up loads the full-screen
        // waterfall, or shows its first ad once loaded.
        if (shouldShowFullScreenAd() && AdManager.getInstance().getStatus() == 1) {
            FullScreenAdManager.getInstance().setContext(this);
            if (FullScreenAdManager.getInstance().isAdListEmpty()) {
                FullScreenAdManager.getInstance().showNextAd();
            } else {
                FullScreenAdManager.getInstance().showFirstAd();
            }
        }
    }

    protected void configureActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TouchHelper.attachSupportTouch(this);
    }

    /**
     * Screens that need a session send the user back to the start without one. Screens reached
     * before login override this with an empty body.
     */
    public void checkLoggedState() {
        if (!TextFreeService.getInstance().hasSession()) {
            startActivity(new Intent(this, TFSplash.class));
            finish();
        }
    }

    public void handleExpiredPhoneNumber() {
        showDialog(769);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        if (id == 769) {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.phone_number_expired)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(TFActivity.this, AssignNumber.class));
                            finish();
                        }
                    }).create();
            dialog.setOnDismissListener(new DialogDismissListener(this));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onSuccessMessage(Message message) {
        if (message.what == 2096 && ((PhoneAccountRequest.PhoneAccountInfo) message.obj).isExpired()) {
            // An expiry counts for the number the account holds (or before the app knows it), not
            // for one it has since replaced.
            TFProfile profile = TextFreeService.getInstance().getState();
            if (!profile.isPingerNumberSet() || PhoneUtils.numbersMatch(profile.getPingerNumber(), ((PhoneAccountRequest.PhoneAccountInfo) message.obj).getPhoneNumber())) {
                new ZipSelectTask(this).execute(new Void[0]);
            }
        }
        return super.onSuccessMessage(message);
    }

    /**
     * GetMinutes hands the minute pack chosen to buy back to the screen that started it (the
     * drawer's MenuFragment with 1033, CallScreen with 1033 and 1034): its purchase starts here,
     * and BillingManager hears how it ends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.hasExtra("selected_sku")) {
            BillingManager.getInstance().getHelper().launchPurchaseFlow(this, data.getStringExtra("selected_sku"), requestCode, BillingManager.getInstance());
        }
    }

    public Intent getLastUsedMainActivity() {
        return TFApplication.getInstance().getLastUsedMainActivity();
    }

    protected boolean clearNotifications() {
        return false;
    }

    public boolean shouldShowFullScreenAd() {
        return true;
    }

    protected void homeButtonPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            homeButtonPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog createMOS() {
        return new MosWebDialog(this);
    }

    /**
     * True while a MOS is stored for the current state (logged in or not).
     */
    @Override
    protected boolean hasMOS() {
        return MosStore.getInstance().loadStatus(TextFreeService.getInstance().hasSession() ? "normal" : "no_registration") != null;
    }

    @Override
    protected boolean fromNotification() {
        return getIntent().getBooleanExtra("from_notification", false);
    }

    /**
     * Ends the session and goes back to the start, finishing the other screens.
     */
    @Override
    protected void onLogoutConfirmed() {
        TextFreeService.getInstance().resetAll();
        Intent intent = new Intent(this, TFSplash.class);
        intent.putExtra(KEY_FINISH_ALL, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDialogButtonClick(int which, DialogFragment dialog) {
    }

    @Override
    public void onCancel(DialogFragment dialog) {
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
    }
}
