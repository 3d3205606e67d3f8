/*
 * Starts from a signed-up, voice-registered app and places two calls to the same number, each
 * checked by awaitConnected. The first call comes from a relaunch with an ACTION_CALL intent. The
 * second comes from SearchContacts, whose list by then holds the number just called.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.sideline.voice.managers.VoiceSetupJobTest;
import com.galvidex.voice.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tel: link dialled from outside the app calls the number; then the number, picked in SearchContacts, is called from its menu. */
@RunWith(RobolectricTestRunner.class)
public class CallFromContactJobTest {

    @Test
    public void aTelLinkAndSearchContactsCallMenuPlaceTheCall() throws Exception {
        AppDriver app = VoiceSetupJobTest.signedUpAndRegistered();
        // The dashed tel: URI and the later list entry must both be displayed as (212) 555-0199.
        app.relaunch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:212-555-0199")));
        awaitConnected(app);
        app.click(R.id.end_call);

        shadowOf(app.waitFor(Recents.class)).clickMenuItem(1);
        app.waitFor(SearchContacts.class);
        ListView contacts = (ListView) app.find(R.id.lv_contacts);
        // Exactly one entry is expected, the number just called.
        app.waitUntil("the called number listed", () -> contacts.getCount() == 1);
        shadowOf(contacts).performItemClick(0);
        shadowOf(app.top()).clickMenuItem(R.id.menu_item_call);
        awaitConnected(app);
    }

    /**
     * Used for both calls so that each route is held to the same checks: the CallScreen appears,
     * VoiceManager's active call reaches ESTABLISHED, and the number is shown formatted.
     */
    private static void awaitConnected(AppDriver app) throws Exception {
        app.waitFor(CallScreen.class);
        app.waitUntil("the call connected", () -> VoiceManager.getInstance().getActiveCall() != null
                && VoiceManager.getInstance().getActiveCall().getNotifiedCallState() == CallState.ESTABLISHED);
        assertEquals("(212) 555-0199", ((TextView) app.find(R.id.contact_name)).getText().toString());
    }
}
