/*
 * Makes the backend require three US registration fields, signs up and picks a number, then fills
 * in the AdditionalRegistration dialog that follows. Text fields are found by hint through a
 * recursive walk of the latest alert dialog's view tree, and the state dropdown is left as it is.
 * After the positive button, the request to /account/registration/fields must carry both typed
 * values and the preselected CA.
 */
package com.galvidex.sideline.activities;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdditionalRegistrationJobTest {

    @Test
    public void theFieldsTheCountryNeedsAreAskedForOnceTheNumberIsAssignedAndSent() throws Exception {
        AppDriver.servers().backend.requireField("US", "zipCode", "ZIP code", "5-digit ZIP code");
        // a field with no hint shows its label
        AppDriver.servers().backend.requireField("US", "city", "City", null);
        // a dropdown shows, and keeps, the option the server has already chosen
        AppDriver.servers().backend.requireChoice("US", "state", "State", "CA", "AL", "CA", "NY");
        AppDriver app = AppDriver.start();
        app.signUp("ivy", "secret1");
        app.pickFirstNumber();

        app.waitFor(AdditionalRegistration.class);
        // The dialog's fields can appear after the activity, so the test waits until the ZIP field
        // can be found.
        app.waitUntil("the ZIP code field", () -> field(form(), "5-digit ZIP code") != null);
        View form = form();
        field(form, "5-digit ZIP code").setText("94110");
        field(form, "City").setText("Oakland");
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(Recents.class);
        app.waitUntil("the fields sent", () -> {
            String sent = AppDriver.servers().backend.received("/account/registration/fields").toString();
            // The quoted "CA" checks that the dropdown's preselected option was sent unchanged.
            return sent.contains("94110") && sent.contains("Oakland") && sent.contains("\"CA\"");
        });
    }

    /**
     * Reads the most recent alert dialog on each call, so the lookup follows whichever dialog is
     * current.
     */
    private static View form() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first search that returns the view itself when its hint matches (String.valueOf turns
     * a null hint into "null"), otherwise the first match among its children in order, or null
     * when nothing matches or the view is not a ViewGroup.
     */
    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        EditText found = null;
        // The loop stops as soon as one child subtree yields a match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = field(((ViewGroup) view).getChildAt(i), hint);
        }
        return found;
    }
}
