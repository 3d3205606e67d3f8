/*
 * Drives the app through sign-up, taking a number and the Dialpad, dials 911, and checks two
 * things: a dialog warns that the app can't make emergency calls, and accepting it starts the
 * phone's dialer with that number. Each step waits for the screen or dialog that the step before
 * brings up.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Dialpad;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An emergency number dialled on the Dialpad is never placed as a VoIP call: the app hands it to the phone's dialer. */
@RunWith(RobolectricTestRunner.class)
public class CallStarterTest {

    @Test
    public void anEmergencyNumberGoesToThePhonesDialer() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("carol", "secret1");
        app.takeFirstNumber();
        app.click(R.id.dialpad_button);
        app.waitFor(Dialpad.class);
        // The three key clicks enter 9, 1, 1 in that order, and the call key is pressed only after
        // all three are in.
        app.click(R.id.dialkey_nine);
        app.click(R.id.dialkey_one);
        app.click(R.id.dialkey_one);
        app.click(R.id.tv_dialpad_call);
        // The dialog appears asynchronously, so its message is polled until it is non-null before
        // its text is compared.
        app.waitUntil("the emergency dialog", () -> app.dialogMessage() != null);
        assertEquals("This app can't make emergency calls. Use your phone's own dialer for emergencies.", app.dialogMessage());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Index 0 means the dial intent is expected to be the first intent this run starts outside
        // the app.
        Intent dial = app.startedOutside().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());
    }
}
