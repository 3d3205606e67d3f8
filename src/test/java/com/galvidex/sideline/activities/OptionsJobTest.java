/*
 * Robolectric job test that opens Options through the inbox's account card and AccountInfo. It
 * picks a ring tone through the system picker and types a signature, then reopens Options to check
 * that both stayed. The picker never runs: the test hands the picker's own intent back to Options
 * with a chosen tone URI, as the picker's answer would.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.TextFreeService;

@RunWith(RobolectricTestRunner.class)
public class OptionsJobTest {

    @Test
    public void theRingTonePickedInTheSystemPickerAndTheSignatureAreKept() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("olga", "secret1");
        app.takeFirstNumber();
        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        app.click(R.id.btn_options);
        Options options = app.waitFor(Options.class);
        // The new account's first session: the screen explains itself once.
        app.waitUntil("the first-session note", () -> options.getString(R.string.options_first_session).equals(app.dialogMessage()));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // No system tones exist here, so the default tone shows as silent.
        assertEquals("Ring tone\nSilent", text(app, R.id.tv_ringtone));

        app.click(R.id.tv_ringtone);
        // The picker intent names no class of this app, so AppDriver records it among the outside
        // starts instead of launching it.
        app.waitUntil("the system tone picker", () -> !app.startedOutside().isEmpty());
        Intent picker = app.startedOutside().get(0);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // RESULT_OK with EXTRA_RINGTONE_PICKED_URI plays the user's choice. The tone counts as
        // kept only once the app's state holds that URI's string.
        shadowOf(options).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        app.waitUntil("the picked tone kept", () -> tone.toString().equals(TextFreeService.getInstance().getState().getRingTonePath()));

        app.type(R.id.et_signature, "-- Olga");
        app.back();
        // Leaving and reopening Options checks that the signature outlives the screen, not just
        // the field that was typed in.
        app.waitFor(AccountInfo.class);
        app.click(R.id.btn_options);
        app.waitFor(Options.class);
        app.waitUntil("the kept signature", () -> "-- Olga".equals(text(app, R.id.et_signature)));
    }

    /**
     * Reads the text a TextView on the top screen shows; find fails the test if the id is missing
     * there.
     */
    private static String text(AppDriver app, int id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
