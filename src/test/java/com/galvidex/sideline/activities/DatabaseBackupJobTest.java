/*
 * Reaches the support area through a long press on the action bar title and continues as support
 * staff. It then picks the database entry from the support list and presses save. The test checks
 * both the success toast and that exactly one non-empty .db file landed in external storage.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ads.ActionBarTitles;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBackupJobTest {

    @Test
    public void theDatabaseScreenCopiesTheMessageDatabaseToStorage() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("dora", "secret1");
        app.takeFirstNumber();
        // Held for 5 s, the title opens SupportLogin, which continues as support staff.
        ActionBarTitles.findActionBarTitleView(app.top()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(Support.class);
        // The support screen's list is the first child of the content view, and position 3 opens
        // DbHelperActivity.
        shadowOf((ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0)).performItemClick(3);
        app.waitFor(DbHelperActivity.class);
        app.click(R.id.btn_save_db);
        // Waiting only for some toast, then asserting its text, turns a wrong message into a
        // readable assertion failure rather than a timeout.
        app.waitUntil("the backup's toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("DB saved to SD card successfully", ShadowToast.getTextOfLatestToast());
        // Only names ending in .db are counted, and exactly one must exist and hold data, so a
        // missing, empty or doubled copy fails.
        File[] copies = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".db"));
        assertEquals(1, copies.length);
        assertTrue(copies[0].length() > 0);
    }
}
