/*
 * Sends a push registration and three push broadcasts while Welcome is showing. It then enters the
 * support area by holding the welcome picture and opens the push screen from the support list.
 * That screen must count all three pushes and show both a last-push time and a last-registration
 * time. Pressing refresh clears the current registration id on the account holder and keeps the
 * previous id, reg-1, as the old one.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AccountManagerHolder;

@RunWith(RobolectricTestRunner.class)
public class GcmSupportJobTest {

    @Test
    public void thePushScreenCountsPushesAndShowsTheRegistrationAndRefreshDropsTheOldId() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        // This broadcast carries reg-1, the id later expected as the old one after refresh.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "reg-1"));
        // Three pushes arrive together.
        for (int i = 0; i < 3; i++) {
            // Each broadcast counts once, so three sends give the Push messages: 3 checked below.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("message", "hello"));
        }

        // Held for 5 s, the picture opens SupportLogin, which continues as support staff.
        app.find(R.id.iv_welcome).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(Support.class);
        // Position 2 of the support list opens GCMSupportScreen.
        shadowOf((ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0)).performItemClick(2);
        app.waitFor(GCMSupportScreen.class);

        assertEquals("Push messages: 3", text(app, R.id.gcm_counter));
        // Text ending in never would mean no push time, or no registration time, had been
        // recorded.
        assertFalse(text(app, R.id.last_GCM).endsWith("never"));
        assertFalse(text(app, R.id.last_registered_GCM).endsWith("never"));
        app.click(R.id.btn_refresh_gcm);
        // The ids are checked right after the click, with no wait: the current id is already null
        // and reg-1 has moved to the old id.
        assertNull(AccountManagerHolder.getInstance4().getGcmRegistrationId());
        assertEquals("reg-1", AccountManagerHolder.getInstance4().getOldGcmRegistrationId());
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
