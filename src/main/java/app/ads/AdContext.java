/*
 * Holds mutable per-network ad values (CPM, price, count, title and an enabled flag) next to the
 * AdNetwork given at construction, which has no setter and so stays fixed for the object's life.
 */
package app.ads;

public class AdContext {

    private double cpm;
    private double price;
    private boolean enabled;
    private int count;
    private AdNetwork ad;
    private String title;

    public AdContext(AdNetwork ad) {
        this.ad = ad;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Autoboxes the primitive field, so the result is never null; before setCpm is called it is
     * 0.0.
     */
    public Double getCpm() {
        return cpm;
    }

    public AdNetwork getAd() {
        return ad;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setCpm(double cpm) {
        this.cpm = cpm;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
