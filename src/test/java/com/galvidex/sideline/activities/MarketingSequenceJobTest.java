/*
 * Stores a marketing sequence under no_registration on the stub backend, starts the app and waits
 * until the app has fetched and kept it. It then relaunches from the launcher and checks that the
 * sequence dialog is showing with the server's HTML in its web view.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ads.MosStore;
import app.ads.MosWebDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketingSequenceJobTest {

    @Test
    public void theSequenceTheServerHoldsShowsOnTheNextStart() throws Exception {
        AppDriver.servers().backend.putMos("no_registration", "<p>Free calls this week</p>");
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        app.waitUntil("the sequence asked for", () -> !AppDriver.servers().backend.received("/marketingOpeningSequence").isEmpty());
        // The first start is only checked for fetching and storing, and the dialog is looked for
        // after the relaunch.
        app.waitUntil("the sequence kept", () -> MosStore.getInstance().loadStatus("no_registration") != null);

        app.relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.waitFor(Welcome.class);
        app.waitUntil("the sequence shown", () -> ShadowDialog.getLatestDialog() instanceof MosWebDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog mos = ShadowDialog.getLatestDialog();
        // The data from the web view's last loadDataWithBaseURL call is compared, so the HTML must
        // appear exactly as stored.
        assertEquals("<p>Free calls this week</p>", shadowOf((WebView) mos.findViewById(R.id.mos_webview)).getLastLoadDataWithBaseURL().data);
    }
}
