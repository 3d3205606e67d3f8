/*
 * Robolectric job test that reaches Logs through the held Welcome picture and SupportLogin, then
 * asks to email the log. It checks the mail intent that the app wraps in a system chooser. The
 * chooser is never launched: AppDriver records it among the outside starts, and the test unwraps
 * it to find the attached file.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendLogsJobTest {

    @Test
    public void emailingTheLogOpensTheMailChooserWithTheExportedLogAttached() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        app.find(R.id.iv_welcome).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        // The positive button enters Support as a plain user, whose only row, item 0, opens Logs.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(Support.class);
        shadowOf((ListView) ((ViewGroup) app.find(android.R.id.content)).getChildAt(0)).performItemClick(0);
        Logs logs = app.waitFor(Logs.class);
        app.click(R.id.btn_send_logs);
        // A positive answer to the send dialog emails the log; the negative one opens ViewLogs
        // instead.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue("the sending dialog shows", Logs.getSendingDialog(logs).isShowing());
        Intent chooser = app.startedOutside().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_INTENT holds the ACTION_SEND intent that the chooser wraps.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The stream Uri's path is compared as a File with the path Logs exported to. The file's
        // non-zero length shows that the export wrote something.
        File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Logs.getLogFilePath(logs)), log);
        assertTrue("the exported log holds the app's log", log.length() > 0);
    }
}
