/*
 * Reaches the restricted-requests screen by a hidden path. A held touch on the welcome picture
 * opens SupportLogin, the dialog's neutral button continues to Support, and an entry in Support's
 * list opens RestrictionWSActivity. The test expects that list to be empty and, after Save to
 * file, exactly one export file in external storage.
 */
package com.galvidex.background.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Support;
import com.galvidex.sideline.activities.SupportLogin;
import com.galvidex.sideline.activities.Welcome;
import com.galvidex.sideline.app.AppDriver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestrictedRequestsJobTest {

    @Test
    public void theRestrictedRequestsScreenListsTheStoreAndSavesItToAFile() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        // Held for 5 s, the picture opens SupportLogin, which continues as support staff.
        app.find(R.id.iv_welcome).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // No ACTION_UP is sent, so the press stays down while waitFor lets time pass.
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        app.waitFor(Support.class);
        // Support's list is the first child of the content view, and position 5 is its sixth
        // entry.
        shadowOf((ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0)).performItemClick(5);
        app.waitFor(RestrictionWSActivity.class);

        // A production build logs no rejected request, so the list is empty.
        assertEquals(0, ((ListView) app.find(R.id.ws_list)).getCount());
        app.click(R.id.save_to_file);
        // The export is matched by file-name prefix only, and exactly one such file must exist.
        app.waitUntil("the export file", () -> Environment.getExternalStorageDirectory()
                .listFiles((dir, name) -> name.startsWith("background_restrictions_")).length == 1);
    }
}
