package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.view.View;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * B3: with sending through the carrier on, the app first asks to import the phone's own texts,
 * then hands the text to the carrier (SmsManager) with its SMS_SENT report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarrierSendJobTest.Carrier.class)
public class CarrierSendJobTest {

    /** The phone's SMS service: its one subscription (Robolectric has no SMS service). */
    @Implements(SmsManager.class)
    public static class Carrier extends ShadowSmsManager {
        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }
    }

    @Test
    public void theTextGoesThroughTheCarrier() throws Exception {
        AppDriver.servers().backend.createAccount("cid", "secret1", "12125550291");
        // A phone: it can send texts through its carrier.
        AppDriver app = AppDriver.start();
        app.logIn("cid", "secret1");
        shadowOf(app.waitFor(Recents.class)).clickMenuItem(1);
        // The stored "send via carrier" setting; no screen of the app sets it.
        AccountManagerHolder.getInstance4().setSendMessageViaCarrier(true);
        app.waitFor(SearchContacts.class);
        app.type(R.id.et_search_contacts, "2125550292");
        app.waitUntil("the typed number offered", () -> app.find(R.id.unmatched_number_container).getVisibility() == View.VISIBLE);
        app.click(R.id.unmatched_number_container);
        app.waitFor(Conversation.class);

        app.type(R.id.et_compose_message, "by sms");
        app.click(R.id.btn_compose_send);
        app.waitUntil("the import question", () -> app.dialogMessage() != null);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitUntil("the import turned on", () -> AccountManagerHolder.getInstance4().isImportNativeCommunications());
        app.click(R.id.btn_compose_send);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        app.waitUntil("the carrier send", () -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("+12125550292", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("by sms", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        assertEquals("com.galvidex.textfree.SMS_SENT",
                shadowOf(sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0)).getSavedIntent().getAction());
    }
}
