// Stand-in for the Play in-app billing helper's IabHelper: there is no app store here. Setup
// succeeds, the store lists each queried product (its id as title, a placeholder price), the user
// owns no purchase, and no purchase is ever made: a launched purchase is answered as cancelled,
// unpaid; only a test's own call to addPurchase puts one in the inventory. Results arrive on the
// main thread.
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult result, ConversationUpdate purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Inventory inventory = new Inventory();
    private final List<String> launched = new ArrayList<String>();

    public IabHelper(Context context, String base64PublicKey, boolean sandbox) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
            final QueryInventoryFinishedListener listener) {
        for (int i = 0; querySkuDetails && i < skus.size(); i++) {
            inventory.list(new PurchaseCallback(skus.get(i), skus.get(i), "$0.99", "$0.99"));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consume(ConversationUpdate purchase) throws IabException {
        if (!inventory.remove(purchase.getOrderId())) {
            throw new IabException(8, "Item not owned: " + purchase.getSku());
        }
    }

    public void notifyIncomingCall() {
    }

    /**
     * There is no store to pay in: the purchase ends unpaid, and the listener hears it cancelled.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnConsumeFinishedListener listener) {
        launched.add(sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(new IabResult(1, "User cancelled the purchase of " + sku + "."), null);
            }
        });
    }

    /**
     * For tests only: the products whose purchase was launched, in order.
     */
    public List<String> getLaunchedPurchases() {
        return new ArrayList<String>(launched);
    }

    /**
     * For tests only: the user now owns this purchase, with these product details.
     */
    public void addPurchase(ConversationUpdate purchase, PurchaseCallback details) {
        inventory.add(purchase, details);
    }
}
