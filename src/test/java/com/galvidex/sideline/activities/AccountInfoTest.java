/*
 * Signs up, edits the first and last name on AccountInfo and saves, expecting the backend's /my
 * endpoint to receive the new first name. It then logs out from the same screen and expects Login
 * prefilled with the username and exactly one logout request.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    @Test
    public void theProfileIsSavedToTheServerAndLogOutLandsOnLoginWithTheUsername() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("gina", "secret1");
        app.takeFirstNumber();
        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        app.type(R.id.et_first_name, "Georgina");
        app.type(R.id.et_last_name, "Miles");
        app.click(R.id.btn_save);
        app.waitFor(Recents.class);
        // The save is confirmed from the JSON the server received, since returning to Recents does
        // not by itself show that the upload finished.
        app.waitUntil("the profile saved", () -> AppDriver.servers().backend.received("/my").toString().contains("\"fname\":\"Georgina\""));

        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        app.click(R.id.btn_log_out);
        app.waitFor(Login.class);
        // The login field keeps the username of the account that just logged out.
        assertEquals("gina", ((TextView) app.find(R.id.et_username)).getText().toString());
        assertEquals(1, AppDriver.servers().backend.received("/account/logout").size());
    }
}
