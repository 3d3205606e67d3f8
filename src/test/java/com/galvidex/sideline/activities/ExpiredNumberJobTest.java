package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user whose number the server let expire is told so and sent to pick a new one. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredNumberJobTest {

    @Test
    public void anExpiredNumberIsShownAndLeadsToAssignNumber() throws Exception {
        String user = AppDriver.servers().backend.createAccount("nina", "secret1", "12125550177");
        AppDriver.servers().backend.expireNumber(user);
        AppDriver app = AppDriver.start();
        app.logIn("nina", "secret1");
        String expired = app.top().getString(R.string.phone_number_expired);
        app.waitUntil("the expired-number dialog", () -> expired.equals(app.dialogMessage()));
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(AssignNumber.class);
    }
}
