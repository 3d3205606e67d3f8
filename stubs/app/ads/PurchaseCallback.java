// Stand-in for the Play in-app billing helper's SKU details (title, price and amount of a product),
// under the name the code uses.
package app.ads;

public class PurchaseCallback {

    private final String sku;
    private final String title;
    private final String price;
    private final String amountText;

    public PurchaseCallback(String sku, String title, String price, String amountText) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.amountText = amountText;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getAmountText() {
        return amountText;
    }
}
