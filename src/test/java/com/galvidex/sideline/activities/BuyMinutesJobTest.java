package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyMinutesJobTest {

    @Test
    public void theStoreListsTheMinutePacksAndBuyingOneReturnsItsSkuWithoutAPurchase() throws Exception {
        AppDriver app = AppDriver.start();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@mail.example", "com.google"));
        app.signUp("annbuys", "secret1");
        app.takeFirstNumber();
        app.click(R.id.get_minutes_button);
        GetMinutes minutes = app.waitFor(GetMinutes.class);
        app.click(R.id.buy_minutes);
        app.waitUntil("the minute packs", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);

        ListAdapter packs = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(3, packs.getCount());
        assertEquals("100minutes - $0.99", packs.getItem(0).toString());
        assertEquals("1000minutes - $0.99", packs.getItem(2).toString());
        app.clickDialog(DialogInterface.BUTTON_POSITIVE);
        app.waitFor(Recents.class);

        // Nothing starts a purchase with the chosen pack: the screen hands its SKU back and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(minutes).getResultCode());
        assertEquals("100minutes", shadowOf(minutes).getResultIntent().getStringExtra("selected_sku"));
        assertTrue(AppDriver.servers().backend.received("/voice/balance").isEmpty());
    }
}
