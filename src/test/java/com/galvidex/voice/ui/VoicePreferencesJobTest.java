package com.galvidex.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.voice.library.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A UDP domain set on the voice settings screen overrides the server's when the SIP account is set up. */
@RunWith(RobolectricTestRunner.class)
public class VoicePreferencesJobTest {

    @Test
    public void aUdpDomainSetOnTheSettingsScreenIsTheOneRegisteredWith() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("carol", "secret1");
        app.takeFirstNumber();
        // Nothing in the app opens this debug screen; it is started the way a developer would.
        app.top().startActivity(new Intent(app.top(), PTAPIPreferenceActivity.class));
        PTAPIPreferenceActivity settings = app.waitFor(PTAPIPreferenceActivity.class);
        shadowOf(settings.getListView()).performItemClick(2);
        ((EditTextPreference) settings.findPreference("udp_domain")).getEditText().setText("sip.override.example");
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.back();
        app.waitFor(Recents.class);

        app.homeAndBack();
        app.waitUntil("the softphone registered", () -> VoiceManager.getInstance().isConnectionGood());
        assertEquals("sip:sip.override.example", Library.getSoftphone().getRegistrationUri());
    }
}
