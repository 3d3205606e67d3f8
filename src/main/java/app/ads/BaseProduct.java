/*
 * Base type that holds a product id, set once through the protected constructor.
 */
package app.ads;

public class BaseProduct {
    private String productId;

    protected BaseProduct(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
