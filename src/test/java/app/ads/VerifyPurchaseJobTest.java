/*
 * Checks an in-app purchase from billing to balance. The test puts its own purchase in the billing
 * helper, then expects one receipt sent to the backend, the credit added, the purchase consumed
 * and the minutes shown on GetMinutes.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.GetMinutes;
import com.galvidex.sideline.app.AppDriver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyPurchaseJobTest {

    @Test
    public void aPurchaseTheStoreReportsIsVerifiedCreditedAndConsumedOnce() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("beabuys", "secret1");
        app.takeFirstNumber();
        // The test's own purchase, in the store when billing starts: the stand-in never makes one.
        ConversationUpdate purchase = new ConversationUpdate("inapp",
                "{\"orderId\":\"order-1\",\"productId\":\"100minutes\",\"purchaseState\":0}", "signature", (byte) 3);
        // The purchase's orderId, order-1, is the value the receipt check looks for.
        BillingManager.getInstance().getHelper().addPurchase(purchase, new PurchaseCallback("100minutes", "100 minutes", "$1.99", "100"));
        app.waitUntil("the purchase toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("You got 100 minutes from Second Line.", ShadowToast.getTextOfLatestToast());
        List<String> receipts = AppDriver.servers().backend.received("/voice/balance");
        // Exactly one call to /voice/balance: a second would mean the purchase was credited twice.
        assertEquals(1, receipts.size());
        assertTrue(receipts.get(0).contains("order-1"));
        String userId = TextFreeService.getInstance().getState().getUserId();
        // 100 minutes are stored as 100 × 60 = 6000 seconds.
        assertEquals(100 * 60, AppDriver.servers().backend.inbox(userId).getInt("callingCreditBalance"));
        // An empty inventory shows the purchase was consumed.
        assertTrue(BillingManager.getInstance().getInventory().getAllPurchases().isEmpty());
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        assertEquals("Minutes left: 100", ((TextView) app.find(R.id.balance)).getText().toString());
    }
}
