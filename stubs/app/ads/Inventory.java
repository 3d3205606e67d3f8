// Stand-in for the Play in-app billing helper's inventory: the products the store lists and the
// user's purchases; only IabHelper.addPurchase (called by tests) puts a purchase here.
package app.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, PurchaseCallback> skuDetails = new HashMap<String, PurchaseCallback>();
    private final List<ConversationUpdate> purchases = new ArrayList<ConversationUpdate>();

    public PurchaseCallback getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * Gives the listed product's details for a SKU, whether or not the user owns it, unlike the
     * billing helper's Inventory, which returns the owned purchase or null.
     */
    public PurchaseCallback getPurchase(String sku) {
        return skuDetails.get(sku);
    }

    public List<ConversationUpdate> getAllPurchases() {
        return new ArrayList<ConversationUpdate>(purchases);
    }

    void add(ConversationUpdate purchase, PurchaseCallback details) {
        purchases.add(purchase);
        skuDetails.put(details.getSku(), details);
    }

    void list(PurchaseCallback details) {
        if (!skuDetails.containsKey(details.getSku())) {
            skuDetails.put(details.getSku(), details);
        }
    }

    boolean remove(String orderId) {
        for (Iterator<ConversationUpdate> it = purchases.iterator(); it.hasNext(); ) {
            if (it.next().getOrderId().equals(orderId)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
