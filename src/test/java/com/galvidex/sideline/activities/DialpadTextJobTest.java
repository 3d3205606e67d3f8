/*
 * Creates a second account on the stub backend, then signs up a new user. The user types that
 * account's number on the Dialpad and uses the text button to open its conversation. The sent
 * message is then looked for in the other account's inbox on the server.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertTrue;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Dialpad's text button opens the conversation for the typed number, and a text sent there reaches it. */
@RunWith(RobolectricTestRunner.class)
public class DialpadTextJobTest {

    /**
     * The array is indexed by digit, so KEYS[d] is the key id for digit d, in order from zero to
     * nine.
     */
    private static final int[] KEYS = {R.id.dialkey_zero, R.id.dialkey_one, R.id.dialkey_two, R.id.dialkey_three, R.id.dialkey_four,
            R.id.dialkey_five, R.id.dialkey_six, R.id.dialkey_seven, R.id.dialkey_eight, R.id.dialkey_nine};

    @Test
    public void aTextFromTheDialpadReachesTheTypedNumber() throws Exception {
        Backend backend = AppDriver.servers().backend;
        String dora = backend.createAccount("dora", "secret2", "12125550199");
        AppDriver app = AppDriver.start();
        app.signUp("ivy", "secret1");
        app.takeFirstNumber();
        app.click(R.id.dialpad_button);
        app.waitFor(Dialpad.class);
        for (char digit : "2125550199".toCharArray()) {
            // digit - '0' turns a character into its array index; for example, '7' gives 7.
            app.click(KEYS[digit - '0']);
        }
        // The text button is checked as enabled once ten digits are typed, before it is clicked.
        assertTrue(app.find(R.id.tv_dialpad_text).isEnabled());
        app.click(R.id.tv_dialpad_text);

        app.waitFor(Conversation.class);
        app.type(R.id.et_compose_message, "hi from the dialpad");
        app.click(R.id.btn_compose_send);
        // The inbox is read from the server under the id createAccount returned, so this proves
        // delivery rather than just a send from the screen.
        app.waitUntil("the text in the number's inbox", () -> backend.inbox(dora).getJSONArray("recMessages").toString().contains("hi from the dialpad"));
    }
}
