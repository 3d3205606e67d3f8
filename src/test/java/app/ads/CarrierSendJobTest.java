/*
 * Gives the Robolectric phone one SMS subscription and an in-memory SMS provider, turns on carrier
 * sending in Options, and checks that a text goes out through SmsManager with an SMS_SENT report.
 * The provider is registered and the account created before AppDriver.start. After the carrier
 * send, the test acts as the phone itself: it inserts the sent row into the provider and fires the
 * SMS_SENT PendingIntent. The text then has to show up in the conversation on the inbox.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.AccountInfo;
import com.galvidex.sideline.activities.Options;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * With sending through the carrier turned on in Options, the app first asks to import the
 * phone's own texts, then hands the text to the carrier (SmsManager) with its SMS_SENT report; the
 * text the phone then keeps among its own is kept in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarrierSendJobTest.Carrier.class)
public class CarrierSendJobTest {

    /** The phone's SMS service: its one subscription (Robolectric has no SMS service). */
    @Implements(SmsManager.class)
    public static class Carrier extends ShadowSmsManager {
        /**
         * Reports one fixed subscription id, so the shadowed SmsManager has a subscription to
         * offer.
         */
        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }
    }

    /** The phone's texts (its SMS provider), in memory. */
    public static class Texts extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so the texts live only as long
         * as this provider instance and start out empty.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The table has only the columns this test inserts, plus _id. As an INTEGER PRIMARY
            // KEY, _id is assigned automatically on insert.
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, type INTEGER, body TEXT, date INTEGER, read INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored, so every query reads the one sms table with the caller's
            // projection, selection, arguments and order.
            return db.query("sms", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 if the insert fails, and that id is appended
            // to the caller's uri.
            long id = db.insert("sms", null, values);
            // Observers of the general SMS uri are notified, not just the inserted uri, so
            // listeners on Telephony.Sms.CONTENT_URI hear about a row inserted under
            // Sent.CONTENT_URI.
            getContext().getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theTextGoesThroughTheCarrierAndIsKept() throws Exception {
        // The account exists on the backend before the app starts, so the test logs in instead of
        // signing up.
        AppDriver.servers().backend.createAccount("cid", "secret1", "12125550291");
        // A phone: it can send texts through its carrier, and keeps them among its own.
        Robolectric.setupContentProvider(Texts.class, "sms");
        AppDriver app = AppDriver.start();
        app.logIn("cid", "secret1");
        app.waitFor(Recents.class);
        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        app.click(R.id.btn_options);
        app.waitFor(Options.class);
        // Ticking the checkbox turns carrier sending on. The two back presses return through
        // AccountInfo to the inbox.
        app.click(R.id.cb_send_via_carrier);
        app.back();
        app.waitFor(AccountInfo.class);
        app.back();
        SendTextJobTest.send(app, "2125550292", "by sms");
        // The import question is expected to come up after the send helper runs, before anything
        // goes to the carrier.
        app.waitUntil("the import question", () -> app.dialogMessage() != null);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitUntil("the import turned on", () -> AccountManagerHolder.getInstance4().isImportNativeCommunications());
        // Send is pressed again once the import setting is on, because the first send stopped at
        // the import question.
        app.click(R.id.btn_compose_send);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The shadow records the last multipart send, so polling until it is non-null waits for
        // the app's carrier send.
        app.waitUntil("the carrier send", () -> sms.getLastSentMultipartTextMessageParams() != null);
        // The typed ten-digit number should reach the carrier with +1 in front: 2125550292 becomes
        // +12125550292.
        assertEquals("+12125550292", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("by sms", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        // The first part's sent PendingIntent is kept so the test can fire it later as the
        // carrier's report.
        PendingIntent sent = sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0);
        assertEquals("com.galvidex.textfree.SMS_SENT", shadowOf(sent).getSavedIntent().getAction());

        // The phone keeps the sent text among its own and reports it sent.
        ContentValues text = new ContentValues();
        text.put("address", "+12125550292");
        text.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
        text.put("body", "by sms");
        text.put("date", System.currentTimeMillis());
        text.put("read", 1);
        // Inserting through the resolver reaches the Texts provider registered under the sms
        // authority, which also sends the change notification.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, text);
        // Firing the intent with RESULT_OK delivers the SMS_SENT report as a success.
        sent.send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        app.back();
        app.waitFor(Recents.class);
        // The inbox description is polled until it contains the body, showing that the text was
        // kept in the conversation.
        app.waitUntil("the text kept in the conversation", () -> app.describe().contains("by sms"));
    }
}
