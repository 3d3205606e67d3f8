package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IabHelperStandInTest {

    private IabResult setupResult;
    private IabResult queryResult;
    private Inventory inventory;

    @Test
    public void billingAnswersUnpaidUntilATestAddsAPurchase() throws Exception {
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), null, false);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setupResult = result;
            }
        });
        helper.queryInventoryAsync(true, Collections.singletonList("minutes_100"),
                new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        queryResult = result;
                        inventory = inv;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(setupResult.isSuccess());
        assertTrue(queryResult.isSuccess());
        assertTrue(inventory.getAllPurchases().isEmpty());
        assertNull(inventory.getPurchase("minutes_100"));

        ConversationUpdate purchase = new ConversationUpdate("inapp",
                "{\"orderId\":\"o1\",\"productId\":\"minutes_100\"}", "signature", (byte) 3);
        try {
            helper.consume(purchase);
            fail("a purchase that was never made cannot be consumed");
        } catch (IabException expected) {
            assertEquals(8, expected.getResult().getResponse());
        }

        helper.addPurchase(purchase, new PurchaseCallback("minutes_100", "100 minutes", "$1.99", "100"));
        assertEquals(1, inventory.getAllPurchases().size());
        assertEquals("100 minutes", inventory.getPurchase("minutes_100").getTitle());
        helper.consume(purchase);
        assertTrue(inventory.getAllPurchases().isEmpty());
    }
}
