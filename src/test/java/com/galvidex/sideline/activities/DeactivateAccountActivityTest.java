/*
 * Deactivates a freshly signed-up account through AccountInfo, the deactivate confirmation and the
 * leaving-reason list. It then checks that the app returns to Welcome and that logging in with the
 * same credentials is refused by the server.
 */
package com.galvidex.sideline.activities;

import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeactivateAccountActivityTest {

    @Test
    public void aDeactivatedAccountIsLoggedOutAndCanNoLongerLogIn() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("frank", "secret1");
        app.takeFirstNumber();
        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        app.click(R.id.btn_deactivate_account);
        app.waitFor(DeactivateAccountActivity.class);
        // The same button id is clicked twice: once on AccountInfo to open
        // DeactivateAccountActivity, and once there to confirm.
        app.click(R.id.btn_deactivate_account);
        app.waitFor(ReasonsForLeavingActivity.class);
        ListView reasons = (ListView) app.find(R.id.lv_choices);
        // Picks the second reason, at position 1, directly on the ListView before submitting.
        reasons.performItemClick(null, 1, 1);
        app.click(R.id.btn_submit);
        app.waitFor(Welcome.class);

        app.click(R.id.login_button);
        app.waitFor(Login.class);
        app.type(R.id.et_username, "frank");
        app.type(R.id.et_password, "secret1");
        app.click(R.id.btn_login);
        // The expected text is the server's login error, so the refusal comes from the backend
        // rather than from the form.
        app.waitUntil("the server's error", () -> "The username or password is incorrect.".equals(app.dialogMessage()));
    }
}
