/*
 * Starts the app, checks that the manifest routes an install-referrer intent to InstallReceiver,
 * then broadcasts that intent with a referrer extra and expects each of three SDK log tags to
 * record the referrer string.
 */
package com.galvidex.adlib.broadcasts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.galvidex.sideline.activities.Welcome;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The store's install referrer broadcast reaches InstallReceiver (declared in the manifest),
 * which hands it to each install-tracking SDK's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerJobTest {

    @Test
    public void theReferrerReachesInstallReceiver() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=stub");
        boolean declared = false;
        // Robolectric resolves receivers from the manifest's intent filters, and the |= loop
        // passes only if at least one is an InstallReceiver; checking before the broadcast makes a
        // missing declaration fail here rather than as absent logs.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(referrer)) {
            declared |= receiver instanceof InstallReceiver;
        }
        assertTrue(declared);
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        // Lets 200 ms pass so the receivers can run before their logs are read.
        app.pass(200);
        for (String sdk : new String[] {"Adjust", "AdX", "GoogleAnalytics"}) {
            // Each tag must carry the exact message built from the extra, and the SDK name is the
            // assertion message, so a failure names the receiver that missed it.
            assertTrue(sdk, ShadowLog.getLogsForTag(sdk).stream().anyMatch(log -> log.msg.equals("install referrer: utm_source=stub")));
        }
    }
}
