package app.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the store's signed purchase JSON, its signature, and the order's state in
 * the purchases table (3 waits for verification, 4 is verified, 8 consumed, 2 failed).
 */
public class ConversationUpdate {
    private final String signedData;
    private final String signature;
    private final byte state;
    private final String orderId;
    private final String sku;
    private final int purchaseState;

    public ConversationUpdate(String itemType, String signedData, String signature, byte state) throws JSONException {
        this.signedData = signedData;
        this.signature = signature;
        this.state = state;
        JSONObject json = new JSONObject(signedData);
        orderId = json.optString("orderId");
        sku = json.optString("productId", null);
        purchaseState = json.optInt("purchaseState");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The store's purchase state: 0 purchased, 1 canceled, 2 refunded.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getSignature() {
        return signature;
    }

    public byte getState() {
        return state;
    }
}
