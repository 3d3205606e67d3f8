// Stand-in for the Facebook SDK 3.x session: it never logs in. Opening a session moves it to
// CLOSED_LOGIN_FAILED and tells its StatusCallbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Session build() {
            return new Session(null);
        }
    }

    public static class OpenRequest {

        public OpenRequest(Activity activity) {
        }
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        // Never null here: a missing session is made on demand, where the Facebook SDK returns
        // null.
        if (activeSession == null) {
            activeSession = new Session(null);
        }
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.addCallback(callback);
        session.openForRead(new OpenRequest(activity));
        return session;
    }

    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        // Always null, unlike the SDK, which restores a session from its token cache.
        return null;
    }

    public static void saveSession(Session session, Bundle bundle) {
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final SessionState getState() {
        return state;
    }

    public final void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public final void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public final void openForRead(OpenRequest request) {
        // Login is never attempted: the SDK starts its login flow, but this stub fails at once.
        moveTo(SessionState.CLOSED_LOGIN_FAILED);
    }

    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false, so no login result is ever handled, unlike the SDK.
        return false;
    }

    public final void closeAndClearTokenInformation() {
        moveTo(SessionState.CLOSED);
    }

    private void moveTo(final SessionState newState) {
        state = newState;
        final List<StatusCallback> targets;
        synchronized (callbacks) {
            targets = new ArrayList<StatusCallback>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
