/*
 * Fills the sign-up form field by field and checks how it gates submission. The create button
 * stays disabled without a username, and a short password is refused in a dialog. A valid form
 * then reaches AssignNumber. The count helper reads the stub backend's recorded request bodies to
 * show that each of the three sign-up calls happened exactly once.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    @Test
    public void signUpValidatesTheFormThenRegistersOnceAndMovesOnToAssignNumber() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        app.click(R.id.sign_up_button);
        app.waitFor(CreateAccount.class);

        app.type(R.id.et_password, "secret");
        app.type(R.id.et_first_name, "Ann");
        app.type(R.id.et_last_name, "Lee");
        app.type(R.id.et_email, "ann@mail.example");
        app.type(R.id.et_age, "30");
        app.click(R.id.rb_gender_female);
        // Every other field is filled at this point, so the disabled button shows that the missing
        // username alone blocks submission.
        assertFalse("no username: nothing to submit", app.find(R.id.button_create_account).isEnabled());

        app.type(R.id.et_username, "annlee");
        app.type(R.id.et_password, "abc");
        app.click(R.id.button_create_account);
        assertEquals("The password must be at least 6 characters.", app.dialogMessage());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        app.type(R.id.et_password, "secret1");
        app.click(R.id.button_create_account);
        // The valid submit also raises a dialog, which is dismissed here before waiting for
        // AssignNumber.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(AssignNumber.class);

        assertEquals(1, count("/account/registerWithLang", "Ann"));
        assertEquals(1, count("/account/usernameAndPassword", "annlee"));
        assertEquals(1, count("/userAuth", "udid"));
    }

    /**
     * Counts the bodies recorded for path that contain text. For example, two bodies on a path
     * with only one containing annlee give 1.
     */
    private static int count(String path, String text) throws Exception {
        int n = 0;
        for (String body : AppDriver.servers().backend.received(path)) {
            n += body.contains(text) ? 1 : 0;
        }
        return n;
    }
}
