/*
 * Adds a Google account to the shadow AccountManager, signs up and opens the minute-pack picker
 * from GetMinutes. The test checks that the dialog lists three packs, confirms the first one, and
 * expects BillingManager's helper to have recorded one launched purchase of that pack. Because the
 * store leaves the purchase unpaid, no balance request reaches the backend and GetMinutes still
 * shows zero minutes.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ads.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class BuyMinutesJobTest {

    @Test
    public void theStoreListsTheMinutePacksAndBuyingOneLaunchesAPurchaseTheStoreLeavesUnpaid() throws Exception {
        AppDriver app = AppDriver.start();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@mail.example", "com.google"));
        app.signUp("annbuys", "secret1");
        app.takeFirstNumber();
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        app.click(R.id.buy_minutes);
        // The adapter is read only after both the dialog and its ListView exist.
        app.waitUntil("the minute packs", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);

        ListAdapter packs = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(3, packs.getCount());
        assertEquals("100minutes - $0.99", packs.getItem(0).toString());
        assertEquals("1000minutes - $0.99", packs.getItem(2).toString());
        // No list item is clicked: the positive button confirms the default choice, which the
        // launch check below expects to be the first pack.
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(Recents.class);

        // The screen that opened the store launches the purchase of the chosen pack; the store
        // answers it unpaid, so nothing is verified and no minutes come.
        assertEquals(Collections.singletonList("100minutes"), BillingManager.getInstance().getHelper().getLaunchedPurchases());
        app.pass(1000);
        // A second is allowed for any follow-up request, and none may have reached /voice/balance.
        assertTrue(AppDriver.servers().backend.received("/voice/balance").isEmpty());
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        // Reopening GetMinutes shows that the balance is still zero.
        assertEquals("Minutes left: 0", ((TextView) app.find(R.id.balance)).getText().toString());
    }
}
