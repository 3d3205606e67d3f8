/*
 * Signs up, confirms the number prompt and checks that five numbers near the user are listed. It
 * then searches by ZIP 10001, picks the second result, assigns it and confirms, expecting the
 * account card's digits and the /account/phone request to carry that number.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssignNumberTest {

    @Test
    public void theNumbersFoundNearTheUserOrAZipAreOfferedAndTheChosenOneIsAssignedAndShown() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("bobby", "secret1");
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ListView numbers = (ListView) app.find(R.id.lv_numbers);
        app.waitUntil("numbers near the user", () -> numbers.getCount() > 0);
        assertEquals(5, numbers.getCount());

        app.type(R.id.et_zip, "10001");
        app.click(R.id.btn_search);
        app.waitUntil("numbers near 10001", () -> numbers.getCount() > 0);
        // Position 1 is read before the click so that the same value can be compared later.
        String number = (String) numbers.getItemAtPosition(1);
        numbers.performItemClick(null, 1, 1);
        app.click(R.id.btn_assign);
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(Recents.class);
        TextView shown = (TextView) app.find(R.id.phone_number);
        // The card shows a formatted number, so its non-digits are stripped and the rest is
        // compared with the picked number minus its first character.
        app.waitUntil("the number on the account card", () -> shown.getText().toString().replaceAll("[^0-9]", "").equals(number.substring(1)));
        assertTrue(AppDriver.servers().backend.received("/account/phone").toString().contains(number));
    }
}
