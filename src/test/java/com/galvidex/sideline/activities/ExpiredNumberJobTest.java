package com.galvidex.sideline.activities;

import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user whose number the server let expire is told so, picks a new one and lands on the inbox. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredNumberJobTest {

    @Test
    public void anExpiredNumberIsShownAndReplacedOnAssignNumberOnce() throws Exception {
        Backend backend = AppDriver.servers().backend;
        String user = backend.createAccount("nina", "secret1", "12125550177");
        backend.expireNumber(user);
        AppDriver app = AppDriver.start();
        app.logIn("nina", "secret1");
        String expired = app.top().getString(R.string.phone_number_expired);
        app.waitUntil("the expired-number dialog", () -> expired.equals(app.dialogMessage()));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(AssignNumber.class);

        // the account check sent beside the purchase is answered first, with the expired number
        backend.slow("POST /account/phone", 2000);
        app.pickFirstNumber();
        app.waitUntil("the inbox, with no second expiry notice", () -> {
            assertNotEquals(expired, app.dialogMessage());
            return app.top() instanceof Recents;
        });
    }
}
