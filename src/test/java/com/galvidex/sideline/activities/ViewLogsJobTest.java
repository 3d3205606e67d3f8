/*
 * Robolectric job test that takes the support route as a plain user to Logs. It opens the exported
 * log in ViewLogs instead of mailing it, then pages through it. The expected pages are read from
 * the same exported file, so the check holds whatever the log contains.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewLogsJobTest {

    @Test
    public void holdingTheWelcomeImageLeadsToTheExportedLogPagedTwentyLinesAtATime() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        app.find(R.id.iv_welcome).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(Support.class);
        ListView items = (ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0);
        // The positive SupportLogin button gives a one-row list; the support staff's list in
        // ScreensWalkTest has a Servers row too.
        assertEquals("a plain user sees only the log row", 1, items.getCount());
        shadowOf(items).performItemClick(0);
        Logs logs = app.waitFor(Logs.class);
        app.click(R.id.btn_send_logs);
        // A negative answer to the send dialog opens ViewLogs instead of the mail chooser.
        app.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        app.waitFor(ViewLogs.class);
        app.waitUntil("the first page", () -> text(app).length() > 0);

        List<String> lines = Files.readAllLines(Paths.get(Logs.getLogFilePath(logs)));
        // More than 40 lines are needed so that two full pages of 20 exist.
        assertTrue(lines.size() > 40);
        assertEquals(String.join("", lines.subList(0, 20)), text(app));
        assertFalse(app.find(R.id.button_page_prev).isEnabled());
        app.click(R.id.button_page_next);
        assertEquals(String.join("", lines.subList(20, 40)), text(app));
        // Previous is disabled on the first page and enabled once the second shows.
        assertTrue(app.find(R.id.button_page_prev).isEnabled());
        app.click(R.id.button_page_first);
        assertEquals(String.join("", lines.subList(0, 20)), text(app));
    }

    /**
     * The text shown in logs_content on the top screen.
     */
    private static String text(AppDriver app) {
        return ((TextView) app.find(R.id.logs_content)).getText().toString();
    }
}
