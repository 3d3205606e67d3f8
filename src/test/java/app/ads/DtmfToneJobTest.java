/*
 * On a registered account, places a call from the Dialpad and presses the 5 key on the call screen
 * with a raw touch down and up. It then checks that the engine's log records DTMF 5 and that the
 * entry field shows 5.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.DialpadCallJobTest;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.voice.library.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A key pressed on the CallScreen's dialpad during a call sends its DTMF tone to the engine. */
@RunWith(RobolectricTestRunner.class)
public class DtmfToneJobTest {

    @Test
    public void aKeyPressedDuringACallReachesTheEngineAsADtmfTone() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        DialpadCallJobTest.callFromDialpad(app, "2125550199");
        View five = app.find(R.id.dialkey_five);
        // The key gets a down and up touch pair 50 ms apart instead of a click. MotionEvent.obtain
        // takes downTime, eventTime, action, x, y and metaState.
        five.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        five.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The tone reaches the engine asynchronously, so the engine's log is polled for DTMF 5.
        app.waitUntil("the tone at the engine", () -> Library.getSoftphone().getLog().contains("DTMF 5"));
        assertEquals("5", ((TextView) app.find(R.id.phone_number_entry)).getText().toString());
    }
}
