/*
 * Signs up with age 12 and checks that the form is diverted to the Facebook check instead of
 * registering. After the check is tapped, going back leaves the form enabled with nothing
 * registered. Even with the age raised to 30, the next submit goes to the Facebook screen again.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertTrue;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.AccountManagerHolder;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {

    @Test
    public void anUnderageUserMustPassTheFacebookCheckWhichFailsWithTheStandIn() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        app.click(R.id.sign_up_button);
        app.waitFor(CreateAccount.class);
        app.type(R.id.et_username, "dora");
        app.type(R.id.et_password, "secret1");
        app.type(R.id.et_first_name, "Dora");
        app.type(R.id.et_last_name, "Test");
        app.type(R.id.et_email, "dora@mail.example");
        app.type(R.id.et_age, "12");
        app.click(R.id.rb_gender_female);
        app.click(R.id.button_create_account);
        app.waitFor(FacebookLoginActivity.class);

        app.click(R.id.facebook_login_button);
        // The flag on the account holder is the only sign that the tap was handled, so it is
        // awaited before going back.
        app.waitUntil("the failed login recorded", () -> AccountManagerHolder.getInstance4().isUserTappedOnFacebookVerify());
        app.back();
        app.waitFor(CreateAccount.class);
        assertTrue(app.find(R.id.button_create_account).isEnabled());
        // An empty list of recorded requests shows the underage path never called the registration
        // endpoint.
        assertTrue(AppDriver.servers().backend.received("/account/registerWithLang").isEmpty());

        app.type(R.id.et_age, "30");
        app.click(R.id.button_create_account);
        // After the check has been tapped once, a later submit still routes to
        // FacebookLoginActivity even with an adult age.
        app.waitFor(FacebookLoginActivity.class);
    }
}
