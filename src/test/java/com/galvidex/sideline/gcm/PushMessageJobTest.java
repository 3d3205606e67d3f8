/*
 * Logs one account in and has the stub backend hold a text to it from a second account. It then
 * broadcasts a GCM receive intent and waits until the inbox's first thread row shows that text.
 */
package com.galvidex.sideline.gcm;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push brings the new text into the inbox without a pull. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    @Test
    public void aPushFetchesTheNewText() throws Exception {
        Backend backend = AppDriver.servers().backend;
        backend.createAccount("val", "secret1", "12125550231");
        String wes = backend.createAccount("wes", "secret2", "12125550232");
        AppDriver app = AppDriver.start();
        app.logIn("val", "secret1");
        app.waitFor(Recents.class);
        ListView threads = (ListView) app.find(R.id.lv_inbox);

        backend.sendText(wes, "12125550231", "pushed");
        Context context = RuntimeEnvironment.getApplication();
        // The intent carries only the from extra, so the text itself must come from the server
        // after the push.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()).putExtra("from", "gcm"));
        app.waitUntil("the pushed text", () -> {
            // The row just past the header views is checked; getChildAt returns null until a row
            // is laid out there, hence the guard.
            View row = threads.getChildAt(threads.getHeaderViewsCount());
            return row != null && "pushed".equals(((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        });
    }
}
