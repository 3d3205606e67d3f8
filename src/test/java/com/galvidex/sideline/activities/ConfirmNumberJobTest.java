package com.galvidex.sideline.activities;

import static org.junit.Assert.assertTrue;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmNumberJobTest {

    @Test
    public void theUsersOwnNumberIsRegisteredFromTheAccountScreenAndConfirmedByTheCall() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("nina", "secret1");
        app.takeFirstNumber();
        app.click(R.id.account_card_layout);
        app.waitFor(AccountInfo.class);
        app.click(R.id.btn_register_me);
        app.waitFor(RegisterMe.class);
        app.type(R.id.et_phone_number, "4155550123");
        app.click(R.id.btn_register);
        app.waitFor(ConfirmNumber.class);
        assertTrue(AppDriver.servers().backend.received("/account/phone/register").toString().contains("4155550123"));
        app.waitFor(AccountInfo.class);
    }
}
