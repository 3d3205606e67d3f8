/*
 * Logs in on a fresh install to an account made on the stub backend. A wrong password shows the
 * server's error, and the right one reaches Recents. The profile and number fetched from the
 * server then appear on AccountInfo and on the account card. Saving AccountInfo posts the server's
 * first name back to /my.
 */
package com.galvidex.sideline.activities;

import android.content.DialogInterface;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void aFreshInstallLogsInToItsNumberAndProfileAWrongPasswordShowsTheServersError() throws Exception {
        AppDriver.servers().backend.createAccount("erin", "secret1", "12125550142");
        AppDriver app = AppDriver.start();
        // wrong11 is seven characters like the real password, so the refusal comes from the
        // server's credential check.
        app.logIn("erin", "wrong11");
        app.waitUntil("the server's error", () -> "The username or password is incorrect.".equals(app.dialogMessage()));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        app.type(R.id.et_password, "secret1");
        app.click(R.id.btn_login);
        app.waitFor(Recents.class);
        // opened at once: the profile fetched after the login comes a second later, and shows here
        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        TextView first = (TextView) app.find(R.id.et_first_name);
        app.waitUntil("the server's name", () -> "erin".equals(first.getText().toString()));
        // Saving sends the name the server supplied, which the /my body check below looks for.
        app.click(R.id.btn_save);
        app.waitFor(Recents.class);
        app.waitUntil("the profile saved", () -> AppDriver.servers().backend.received("/my").toString().contains("\"fname\":\"erin\""));
        TextView number = (TextView) app.find(R.id.phone_number);
        // Non-digits are stripped before matching the last ten digits, so a display such as (212)
        // 555-0142 passes.
        app.waitUntil("the account's number on its card", () -> number.getText().toString().replaceAll("[^0-9]", "").endsWith("2125550142"));
        TextView name = (TextView) app.find(R.id.profile_name);
        app.waitUntil("the server's name on the card", () -> "erin".equals(name.getText().toString()));
    }
}
