/*
 * Named entry with a key, display texts, two numeric values and selection and visibility flags.
 * Ordering compares names with the Collator of the default locale, so sorting follows that
 * locale's rules rather than raw character codes.
 */
package app.ads;

import java.text.Collator;

/**
 * Entry ordered by its name using the default locale's collator
 */
public class LocalizedEntry implements Comparable {

    private String key;
    private String name;
    private String subtitle;
    private String description;

    private double primaryValue;
    private double secondaryValue;

    private boolean selected;
    private boolean visible;

    public LocalizedEntry(String key, String name, String subtitle, String description, double primaryValue, double secondaryValue) {
        this.key = key;
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int compareByName(LocalizedEntry q) {

        // The collator is fetched on every comparison, so a change of the default locale applies
        // to the next compare.
        final Collator collator = Collator.getInstance();
        final int result = collator.compare(this.getName(), q.getName());
        return result;
    }

    @Override
    public String toString() {
        // Yields only the name, which may be null.
        return name;
    }

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for an argument that is not a LocalizedEntry.
        return compareByName((LocalizedEntry)another);
    }
}
