/*
 * Robolectric test that checks wiring outside the usual user journeys. It covers the package's
 * declared components, the activity each entry intent resolves to, the support route to the
 * Servers screen and a dialpad code. The first part only queries the PackageManager. The second
 * drives one AppDriver: the support route runs first, from Welcome, and the walk returns to
 * Welcome for the sign-up that the dialpad needs.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.adlib.app.AdlibApplication;
import com.galvidex.sideline.app.AppDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What no job test reaches: every component the manifest declares is a class of the app, the
 * manifest's entry points reach TFSplash, support staff reach the Servers screen (which shows the
 * API host the app uses), and the dialpad's statistics code opens the call statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest {

    @Test
    public void theManifestsEntriesAndTheScreensNoJobReaches() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // One query with the three flags OR'ed fills the activities, services and receivers
        // arrays. If the manifest declared none of a kind, that array would be null and
        // Arrays.asList would throw.
        PackageInfo declared = pm.getPackageInfo("com.galvidex.sideline",
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        List<ComponentInfo> components = new ArrayList<>(Arrays.asList(declared.activities));
        components.addAll(Arrays.asList(declared.services));
        components.addAll(Arrays.asList(declared.receivers));
        for (ComponentInfo component : components) {
            // Class.forName throws for any declared name with no class behind it, which fails the
            // test. Loading also runs each class's static initializer.
            Class.forName(component.name);
        }
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdlibApplication);
        for (Intent entry : new Intent[] {new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.NOTIFICATION_PREFERENCES"),
                new Intent(Intent.ACTION_CALL, Uri.parse("tel:2125550199")), new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:2125550199")),
                new Intent(Intent.ACTION_SEND).setType("text/plain"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("sideline://www.app-links.example/?action=open"))}) {
            // setPackage keeps resolution inside this app. The intent's toString is the failure
            // message, so it names the entry that missed TFSplash.
            assertEquals(entry.toString(), TFSplash.class.getName(), pm.resolveActivity(entry.setPackage("com.galvidex.sideline"), 0).activityInfo.name);
        }

        // Holding Welcome's picture opens SupportLogin; as support staff, Support's second row is Servers.
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the press on the picture is held.
        app.find(R.id.iv_welcome).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.waitFor(SupportLogin.class);
        // The neutral button, not the positive one the log tests use, enters as support staff.
        // That is why Support's list has a second row here.
        app.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        // Support's list is the first child of its content view; item 1 is that second row.
        shadowOf((ListView) ((ViewGroup) app.waitFor(Support.class).findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
        Servers servers = app.waitFor(Servers.class);
        // The pause lets Servers show its dialog, whose view is the EditText holding the host the
        // app uses.
        app.pass(100);
        EditText host = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(AppDriver.servers().host(), host.getText().toString());
        app.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the host dialog finishes Servers; the test then backs out and waits for
        // Welcome.
        assertTrue(servers.isFinishing());
        app.back();

        app.waitFor(Welcome.class);
        app.signUp("walt", "secret1");
        app.takeFirstNumber();
        app.click(R.id.dialpad_button);
        app.waitFor(Dialpad.class);
        // The keys go dialkey_star, dialkey_diez, four dialkey_nine, then dialkey_diez. Each gets
        // a DOWN and an UP touch with 100 ms after it.
        for (int key : new int[] {R.id.dialkey_star, R.id.dialkey_diez, R.id.dialkey_nine, R.id.dialkey_nine, R.id.dialkey_nine,
                R.id.dialkey_nine, R.id.dialkey_diez}) {
            app.find(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            app.find(key).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            app.pass(100);
        }
        // Pressing call with that code opens CallStatisticsActivity instead of dialling.
        app.click(R.id.tv_dialpad_call);
        app.waitFor(CallStatisticsActivity.class);
        // isShown also needs every ancestor to be visible, so the statistics text is really on
        // screen.
        assertTrue(app.find(R.id.tv_call_statistics).isShown());
    }
}
