package app.ads;

/**
 * An MRAID expand or open request (messages 2036 and 2045): the URL to open, whether the creative
 * draws its own close button, and the view id and size it passed.
 */
public class ItemConfig {
    private String label;
    private boolean enabled;
    private int maxItems;
    private int offset;
    private int minItems;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isUseCustomClose() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMinItems(int minItems) {
        this.minItems = minItems;
    }
}
