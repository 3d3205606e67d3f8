package com.galvidex.common.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import app.ads.AbstractServiceHandler;
import app.ads.AppResources2;
import app.ads.AppUtils;
import app.ads.FileLogger;
import app.ads.MessageCodes;
import app.ads.RequestListener2;
import app.ads.RequestService2;
import app.ads.ServerUnreachableView;
import app.ads.Task2;

import com.galvidex.common.app.PingerApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base activity that listens for request results and dispatches them through its {@link Handler}.
 */
public abstract class ListenerActivity extends PingerActivity implements Handler.Callback, RequestListener2 {

    /**
     * Key for {@link android.content.Intent Intent}, if {@link java.lang.Boolean Boolean} on
     * {@link android.content.Intent Intent} has {@code true} value, then the other listening activities
     * will be finished.
     */
    public static final String KEY_FINISH_ALL = "finish_all";
    /**
     * Key for {@link android.content.Intent Intent}, holding a list of {@link java.lang.Class Class} names,
     * separated by {@link ListenerActivity#EXCLUDE_CLASS_SEPARATOR EXCLUDE_CLASS_SEPARATOR}, of the activities
     * that won't be finished.
     */
    public static final String KEY_FINISH_EXCLUDE_CLASSES = "finish_exclude_class";
    /**
     * Separator used on building extra data for {@link ListenerActivity#KEY_FINISH_EXCLUDE_CLASSES KEY_FINISH_EXCLUDE_CLASSES}
     */
    public static final String EXCLUDE_CLASS_SEPARATOR = ",";
    /**
     * arg2 modes for message 1048. EXCLUDE finishes every listening activity whose class is not in
     * the filter. INCLUDE finishes only those whose class is in it.
     */
    public static final int ARG2_ACTIVITY_EXCLUDE = 10;
    public static final int ARG2_ACTIVITY_INCLUDE = 20;
    public Handler handler;
    /**
     * Pending handler messages. handleMessage dispatches only messages still in this set, so
     * clearing it drops anything already queued.
     */
    private Set<Message> messages;
    protected AlertDialog adNetworkError;
    private boolean activityInForeground;

    /**
     * Initializes this instance, by creating {@link android.os.Handler Handler} and {@code Set} of messages.
     * Adds listener to global {@link app.ads.RequestService2 RequestService2} for the finish-activities message.
     * If {@link android.content.Intent Intent} has {@code extra} with {@link ListenerActivity#KEY_FINISH_ALL KEY_FINISH_ALL}
     * (which is {@code false} by default) then posts the finish-activities message to
     * global {@code RequestService2}.
     *
     * @param b saved state of this instance
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        handler = new Handler(this);
        messages = new HashSet<Message>();
        // Registers for 1048 so a finish-all request from any listening activity reaches this one.
        RequestService2.getInstance().addListener(1048, this);
        if (getIntent().getBooleanExtra(KEY_FINISH_ALL, false)) {
            Class[] excludes = null;
            if (getIntent().hasExtra(KEY_FINISH_EXCLUDE_CLASSES)) {
                String extra = getIntent().getStringExtra(KEY_FINISH_EXCLUDE_CLASSES);
                // Each entry must be a fully qualified class name. An unknown name makes onCreate
                // throw IllegalArgumentException.
                String[] classes = extra.split(EXCLUDE_CLASS_SEPARATOR);
                excludes = new Class[classes.length];
                int i = 0;
                for (String cls : classes) {
                    try {
                        excludes[i++] = Class.forName(cls);
                    } catch (ClassNotFoundException e) {
                        // i was already incremented by the failed assignment, so i - 1 indexes the
                        // failing name.
                        throw new IllegalArgumentException("Illegal exclude class: " + classes[i - 1]);
                    }
                }
            }

            finishAllActivitiesExcept(excludes);
        }
    }

    /**
     * Posts the finish-activities message with {@code arg2} set to
     * {@link ListenerActivity#ARG2_ACTIVITY_EXCLUDE ARG2_ACTIVITY_EXCLUDE}, and {@code obj} containing
     * this activity and the <i>passed</i> {@code classes}. Note that
     * {@link app.ads.RequestService2#sendMessage(android.os.Message) RequestService2.sendMessage()}
     * method is used.
     *
     * @param classes {@link java.lang.Class Class} array, of the activities that will be excluded from being finished,
     *                may be {@code null}
     */
    private void finishAllActivitiesExcept(Class[] classes) {
        //exclude current activity
        FinishFilter f = new FinishFilter();
        // The sender is excluded by identity, not by class. onMessage skips the target, but other
        // instances of the same class are still finished unless their class is listed.
        f.target = this;
        f.classes = new HashSet<Class>();
        if (classes != null) {
            Collections.addAll(f.classes, classes);
        }
        Message m = new Message();
        m.what = 1048;
        m.arg2 = ARG2_ACTIVITY_EXCLUDE;
        m.obj = f;
        RequestService2.getInstance().sendMessage(m);
    }

    @Override
    public void onRequestCompleted(Task2 task, Message message) {
        if (!isFinishing()) {
            // Cancellable results go through the handler as a copy, so they are dropped if
            // finish() runs first. Other results are handled at once, within this call.
            if (task.isCancellable()) {
                sendMessage(Message.obtain(message));
            } else {
                onMessage(message);
            }
            // An alert is raised only for network errors on tasks set to alert on them. It is queued as 1051 and
            // carries the original message.
            if (showNetworkError(task, message)) {
                Message alert = Message.obtain();
                alert.what = 1051;
                alert.obj = message;
                sendMessage(alert);
            }
        }
    }

    public boolean showNetworkError(Task2 task, Message message) {
        return MessageCodes.isNetworkError(message) && task.getAlertOnNetworkError();
    }

    public void sendEmptyMessage(int what) {
        sendEmptyMessage(what, 0);
    }

    protected void sendEmptyMessage(int what, long delay) {
        Message m = Message.obtain(handler);
        m.what = what;
        sendMessage(m, delay);
    }

    public void sendMessage(Message message) {
        sendMessage(message, 0);
    }

    /**
     * Every message must be recorded before it is posted, because handleMessage discards any
     * message missing from the set.
     */
    protected void sendMessage(Message message, long delay) {
        messages.add(message);
        if (delay == 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delay);
        }
    }

    @Override
    public void finish() {
        // Clears the set so messages still queued are ignored. Removing the listeners stops new
        // results from arriving.
        messages.clear();
        RequestService2.getInstance().removeListenerEntries(this, true);
        super.finish();
    }

    /**
     * Removes listeners from global {@link RequestService2}, then calls {@code super.onDestroy()} method.
     */
    @Override
    protected void onDestroy() {
        // Repeated here to cover destruction without finish(), such as a configuration change.
        RequestService2.getInstance().removeListenerEntries(this, true);
        if (adNetworkError != null) {
            adNetworkError.setOnDismissListener(null);
            adNetworkError.dismiss();
        }
        super.onDestroy();
    }

    public boolean onSuccessMessage(Message message) {
        switch (message.what) {
            // A new alert is shown only when none is showing and the activity is resumed.
            // Otherwise it is dropped, not deferred. The case falls through to default, so this
            // method always returns false.
            case 1051:
                if (adNetworkError == null || !adNetworkError.isShowing()) {
                    if (activityInForeground) {
                        showNetworkErrorAlert((Message) message.obj);
                    }
                }
            default:
                return false;
        }
    }

    public boolean onErrorMessage(Message message) {
        switch (message.what) {
            // arg1 -6 on 1001, or -8 on any other code, leads to logout only while a session
            // exists. Either case is reported as handled even without a session.
            case 1001:
                switch (message.arg1) {
                    case -6:
                        //only react if there is still a session
                        if (AbstractServiceHandler.getInstance().hasSession()) {
                            onLogoutConfirmed();
                        }
                        return true;
                }
                break;
            default:
                switch (message.arg1) {
                    case -8:
                        //only react if there is still a session
                        if (AbstractServiceHandler.getInstance().hasSession()) {
                            onLogoutConfirmed();
                        }
                        return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityInForeground = false;
    }

    /**
     * Returns {@code true} if this {@code Activity} is currently in the foreground and
     * responded to user interaction.
     *
     * @return Returns {@code true} if this activity's {@link #onResume} has been called.
     */
    protected boolean isActivityInForeground() {
        return activityInForeground;
    }

    protected void showNetworkErrorAlert(Message message) {
        // The reference lets onSuccessMessage detect an alert already showing.
        // NetworkErrorDismissListener clears it.
        adNetworkError = getNetworkErrorAlert(message, new NetworkErrorClickListener(message), new NetworkErrorDismissListener(message));
        adNetworkError.show();
    }

    protected AlertDialog getNetworkErrorAlert(Message message, DialogInterface.OnClickListener clickListener,
                                               DialogInterface.OnDismissListener dismissListener) {
        String title = null;
        String msg = null;
        TextView dialogView = null;
        // When the server is unreachable, the dialog gets a title and a custom text view.
        // Otherwise it gets a plain message with no title.
        if (AbstractServiceHandler.getInstance().isServerUnreachable()) {
            ServerUnreachableView sv = new ServerUnreachableView(this);
            title = sv.getTitle();
            dialogView = sv.getTextView();
        } else {
            msg = PingerApplication.getInstance().getString(AppResources2.Strings.error_server_unreachable);
        }
        AlertDialog dialog = AppUtils.createDialog(this, null, title, getNetworkErrorButtonText(), clickListener);
        if (dialogView != null){
            dialog.setView( dialogView );
        }else{
            dialog.setMessage(msg);
        }
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    public boolean onMessage(Message message) {
        switch (message.what) {
            case 1048:
                switch (message.arg2) {
                    case ARG2_ACTIVITY_EXCLUDE:
                    case ARG2_ACTIVITY_INCLUDE:
                        boolean exclude = message.arg2 == ARG2_ACTIVITY_EXCLUDE;
                        FinishFilter filter = (FinishFilter) message.obj;
                        // The activity that sent the request never finishes itself.
                        if (filter.target == this) {
                            return true;
                        }
                        //finish when the filter mode and the class match disagree
                        if (exclude != filter.matches(this)) {
                            FileLogger.getInstance().info(new StringBuilder().append("Finishing activity: ").append(this.toString()).append(" with filter = ").append(exclude ? "exclude" : "include").toString());
                            finish();
                        }
                        return true;
                    // Any other arg2 on 1048 finishes this activity unconditionally.
                    default:
                        FileLogger.getInstance().info("Finishing activity: " + this.toString());
                        finish();
                        return true;
                }
            default:
                // For all other codes, the handlers' return values are ignored and onMessage
                // returns false.
                if (MessageCodes.isErrorMessage(message)) {
                    onErrorMessage(message);
                } else {
                    onSuccessMessage(message);
                }
                return false;
        }

    }

    @Override
    public boolean handleMessage(Message message) {
        if (!isFinishing()) {
            // A message missing from the set was cleared by finish() or was never posted through
            // sendMessage, so it is not dispatched.
            return messages.remove(message) ? onMessage(message) : false;
        }
        return false;
    }

    protected abstract void onLogoutConfirmed();


    /**
     * Hook called after the network error alert is dismissed. Does nothing by default.
     */
    public void onNetworkErrorAcknowledged(Message message) {
    }

    /**
     * Hook called when the alert button is clicked. Does nothing by default.
     */
    public void doOnNetworkErrorClick(Message message) {

    }

    protected CharSequence getNetworkErrorButtonText() {
        return PingerApplication.getInstance().getString(AppResources2.Strings.button_ok);
    }

    class NetworkErrorClickListener implements DialogInterface.OnClickListener {
        private Message message;

        NetworkErrorClickListener(Message message) {
            this.message = message;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            doOnNetworkErrorClick(message);
        }
    }

    class NetworkErrorDismissListener implements DialogInterface.OnDismissListener {
        private Message message;

        NetworkErrorDismissListener(Message message) {
            this.message = message;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Cleared so the next 1051 can show a fresh alert.
            adNetworkError = null;
            onNetworkErrorAcknowledged(message);
        }
    }

    public static class FinishFilter {
        public Object target;
        public Set<Class> classes;

        public boolean matches(Activity activity) {
            // Exact class comparison: subclasses of a listed class do not match.
            return classes.contains(activity.getClass());
        }
    }
}
