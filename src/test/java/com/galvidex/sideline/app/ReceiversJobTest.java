/*
 * Starts the app on its Welcome screen, then sends system broadcasts in turn and checks the effect
 * of each. Background-data changes flip the service handler's retry flag, and a connectivity
 * broadcast with every network disconnected clears its server-unreachable flag. A locale change
 * rebuilds the country table, and boot completion is logged; these two are checked by counting
 * lines in an exported copy of the app's file log.
 */
package com.galvidex.sideline.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvidex.sideline.activities.Welcome;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AbstractServiceHandler;
import app.ads.FileLogger;

@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {

    @Test
    public void networkBackgroundDataLocaleAndBootBroadcastsReachTheAppsHandlers() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        Context context = RuntimeEnvironment.getApplication();
        AbstractServiceHandler handler = AbstractServiceHandler.getInstance();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean backgroundData = connectivity.getBackgroundDataSetting();
        // The handler starts out matching whatever the background-data setting is, so the test
        // flips the value it finds rather than assuming one.
        assertEquals(backgroundData, handler.isRetryEnabled());
        shadowOf(connectivity).setBackgroundDataSetting(!backgroundData);
        context.sendBroadcast(new Intent(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        app.waitUntil("retries follow the background data setting", () -> handler.isRetryEnabled() == !backgroundData);
        // The flag is set before any network change, so the later wait can see it cleared.
        assertTrue(handler.isServerUnreachable());
        // Every network is marked disconnected so the device reads as offline when the broadcast
        // is handled.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitUntil("offline, a failed request is not the server's fault", () -> !handler.isServerUnreachable());

        // The baseline lets the wait expect exactly one more build, however many startup already
        // logged.
        int rebuilt = count("CountryManager.populateCountryListInternal");
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        app.waitUntil("the country table rebuilt for the new locale", () -> count("CountryManager.populateCountryListInternal") == rebuilt + 1);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.waitUntil("the boot broadcast", () -> count("Intent Action: " + Intent.ACTION_BOOT_COMPLETED) == 1);
    }

    /**
     * Exports the whole log to a new temp file on every call and counts lines containing the text,
     * so a line holding it twice counts once; inside a poll it re-exports each time.
     */
    private static int count(String line) throws Exception {
        File log = File.createTempFile("log", ".txt");
        FileLogger.getInstance().exportLog(log.getPath());
        int n = 0;
        for (String l : Files.readAllLines(log.toPath())) {
            n += l.contains(line) ? 1 : 0;
        }
        return n;
    }
}
