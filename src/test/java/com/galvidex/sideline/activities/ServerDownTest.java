package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A sign-up the server can't answer ends in the network error, whose help link opens the help page. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    @Test
    public void aServerThatIsDownShowsTheNetworkErrorAndItsHelpLinkOpens() throws Exception {
        AppDriver app = AppDriver.start();
        app.waitFor(Welcome.class);
        // Only the route named here becomes unavailable, and only from the moment Welcome shows,
        // before the form is sent.
        AppDriver.servers().backend.unavailable("POST /account/registerWithLang");
        app.click(R.id.sign_up_button);
        app.waitFor(CreateAccount.class);
        app.type(R.id.et_username, "danlee");
        app.type(R.id.et_password, "secret1");
        app.type(R.id.et_first_name, "Dan");
        app.type(R.id.et_last_name, "Lee");
        app.type(R.id.et_email, "dan@mail.example");
        app.type(R.id.et_age, "30");
        app.click(R.id.rb_gender_male);
        app.click(R.id.button_create_account);
        // The positive button accepts the terms dialog that follows the create button, as
        // AppDriver.signUp does.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The wait needs a showing dialog whose custom view is a TextView; that is how the network
        // error's dialog is told apart here.
        app.waitUntil("the network error", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog.isShowing() && shadowOf(dialog).getView() instanceof TextView;
        });
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The message is Spanned, so its URLSpans are looked up across the whole text; links[0]
        // takes the first one as the help link.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // URLSpan.onClick starts an ACTION_VIEW intent for its URL. That intent names no class of
        // the app, so it lands in startedOutside.
        links[0].onClick(text);
        app.waitUntil("the help page", () -> !app.startedOutside().isEmpty());
        assertEquals("https://support.example/hc/en-us/articles/203621964-Receiving-a-network-error-message-",
                String.valueOf(app.startedOutside().get(0).getData()));
    }
}
