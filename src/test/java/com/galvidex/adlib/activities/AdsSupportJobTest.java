/*
 * Opens the ads support screen the way staff do, by holding the title and pressing SupportLogin's
 * neutral button. It then changes two rows and saves, and checks that AdPreferences holds the new
 * test mode and network and that the ad server gets exactly one connect.
 */
package com.galvidex.adlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Support;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SupportLogin;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads.ActionBarTitles;
import app.ads.AdPreferences;

/**
 * The ads support screen's rows change the ad settings, and Save stores them and connects to
 * the ad server again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsSupportJobTest {

    @Test
    public void savedSettingsReachThePreferencesAndReconnect() throws Exception {
        AppDriver.servers().backend.createAccount("sue", "secret1", "12125550191");
        AppDriver app = AppDriver.start();
        app.logIn("sue", "secret1");
        app.waitFor(Recents.class);
        // Held for 5 s, the title opens SupportLogin, which continues as support staff.
        ActionBarTitles.findActionBarTitleView(app.top()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(Support.class);
        // Item 4 of Support's list opens AdsSupportScreen.
        shadowOf((ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0)).performItemClick(4);
        app.waitFor(AdsSupportScreen.class);
        ListView rows = (ListView) app.find(R.id.my_list);

        // Row 0 gets one click; after Save, test mode must be on.
        shadowOf(rows).performItemClick(0);
        // Row 1 opens a dialog that lists the networks.
        shadowOf(rows).performItemClick(1);
        AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
        int flurry = -1;
        // Keeps the index of the last item equal to flurry; it stays -1 if no item matches.
        for (int i = 0; i < networks.getListView().getCount(); i++) {
            flurry = "flurry".equals(networks.getListView().getItemAtPosition(i)) ? i : flurry;
        }
        shadowOf(networks.getListView()).performItemClick(flurry);
        // Row 1's info text shows the choice before anything is saved.
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.itemInfo)).getText().toString().contains("flurry"));
        app.click(R.id.bt_save);

        assertTrue(AdPreferences.getInstance().isAdTestMode());
        assertEquals("flurry", AdPreferences.getInstance().getAdNetwork());
        // Exactly one connect, so Save reconnects once.
        app.waitUntil("the ad server connect", () -> AppDriver.servers().ads.count("connect") == 1);
    }
}
