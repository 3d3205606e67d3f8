package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Acts for an activity on RequestService messages: they reach handleMessage on the main thread
 * while the activity is not finished.
 */
public abstract class BaseActivityHandler implements MessageHandler {
    protected Activity activity;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return isActivityFinished() || BaseActivityHandler.this.handleMessage(msg);
        }
    });

    public BaseActivityHandler(Activity activity) {
        this.activity = activity;
    }

    protected abstract boolean isActivityFinished();

    @Override
    public void handleMessage2(Request2 request, Message msg) {
        postMessage(Message.obtain(msg));
    }

    protected void postMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public boolean handleMessage(Message msg) {
        return false;
    }
}
