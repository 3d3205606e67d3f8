/*
 * Holds a product id, through BaseProduct, with a minute count fixed at construction.
 */
package app.ads;

/**
 * A pack of calling minutes.
 */
public class MinuteProduct extends BaseProduct {
    private int minutes;

    public MinuteProduct(String productId, int minutes) {
        super(productId);
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }
}
