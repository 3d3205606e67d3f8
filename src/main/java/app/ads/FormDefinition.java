package app.ads;

import java.util.Locale;

/**
 * One field of the additional registration form: its item and the kind of view it needs. The kind
 * is the server's "type" ("text", "dropdown", "label", "image"), which AdditionalInfoRequest keeps
 * in the item's hint.
 */
public class FormDefinition {

    public enum FormItemType {
        TEXT, DROPDOWN, LABEL, IMAGE
    }

    private final FormItem item;

    public FormDefinition(FormItem item) {
        this.item = item;
    }

    public FormItem getItem() {
        return item;
    }

    public FormItemType getType() {
        return FormItemType.valueOf(item.getHint().toUpperCase(Locale.US));
    }

    public boolean matches(String key) {
        return item.getId().equals(key);
    }
}
