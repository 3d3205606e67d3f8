/*
 * Drives the register-my-number flow from AccountInfo three times in one Robolectric run. A number
 * typed with punctuation is posted in international form, and the confirm screen then closes back
 * to AccountInfo. A malformed number keeps ConfirmNumber open with the server's refusal in a
 * dialog. A 503 with no body shows the app's own call-failure string.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmNumberJobTest {

    @Test
    public void theUsersOwnNumberIsRegisteredWithItsCountryCodeAndConfirmedByTheCallARefusedOrFailedOneShowsWhy() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("nina", "secret1");
        app.takeFirstNumber();
        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        app.click(R.id.btn_register_me);
        app.waitFor(RegisterMe.class);
        app.type(R.id.et_phone_number, "(604) 555-0188");
        app.click(R.id.btn_register);
        app.waitFor(ConfirmNumber.class);
        // The typed (604) 555-0188 reaches the server as +16045550188, with punctuation stripped
        // and country code 1 added in front.
        assertEquals("{\"phoneNumber\":\"+16045550188\"}", AppDriver.servers().backend.received("/account/phone/register").get(0));
        // the screen closes only on the validated state
        app.waitFor(AccountInfo.class);

        app.click(R.id.btn_register_me);
        app.waitFor(RegisterMe.class);
        app.type(R.id.et_phone_number, "4471-9");
        app.click(R.id.btn_register);
        app.waitFor(ConfirmNumber.class);
        // The awaited text is the refusal message rather than a screen change, since the confirm
        // screen stays open on this path.
        app.waitUntil("the server's reason", () -> "This phone number is not valid.".equals(app.dialogMessage()));

        // a request the server can't answer (503, no body) fails too, and nothing closes as confirmed
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.click(R.id.btn_cancel);
        app.waitFor(AccountInfo.class);
        // Only this route is made unavailable, and only after the first two registrations, so
        // those were answered normally.
        AppDriver.servers().backend.unavailable("POST /account/phone/register");
        app.click(R.id.btn_register_me);
        app.waitFor(RegisterMe.class);
        app.type(R.id.et_phone_number, "(737) 555-0145");
        app.click(R.id.btn_register);
        ConfirmNumber confirm = app.waitFor(ConfirmNumber.class);
        // The expected text comes from the app's resources, since a 503 reply carries no reason to
        // show.
        app.waitUntil("the failure", () -> confirm.getString(R.string.error_confirmation_call_failure).equals(app.dialogMessage()));
    }
}
