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
    public void aKnownUsernameAndPasswordLandOnTheInboxWithItsNumberAWrongPasswordShowsTheServersError() throws Exception {
        AppDriver.servers().backend.createAccount("erin", "secret1", "12125550142");
        AppDriver app = AppDriver.start();
        app.logIn("erin", "wrong11");
        app.waitUntil("the server's error", () -> "The username or password is incorrect.".equals(app.dialogMessage()));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        app.type(R.id.et_password, "secret1");
        app.click(R.id.btn_login);
        app.waitFor(Recents.class);
        TextView number = (TextView) app.find(R.id.phone_number);
        app.waitUntil("the account's number on its card", () -> number.getText().toString().replaceAll("[^0-9]", "").endsWith("2125550142"));
    }
}
