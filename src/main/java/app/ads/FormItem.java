/*
 * Holds the data of one form field. The id, label and hint are fixed at construction; the hint
 * text, value, default value, name, limit and option list are set afterwards. getDisplayName is
 * the only member that derives a value; the rest are plain accessors.
 */
package app.ads;

import android.text.TextUtils;

import java.util.List;

public class FormItem {

    private String id;
    private String label;
    private String hint;
    private String hintText;
    private String value;
    private String defaultValue;
    private String name;
    private int limit;
    private List<String> options;

    protected FormItem(String id, String label, String hint) {
        this.id = id;
        this.label = label;
        this.hint = hint;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    public String getDisplayName() {
        // Lower-cases the first character of name, so "Email" becomes "email"; a null or empty
        // name gives "".
        if (!TextUtils.isEmpty(this.name)) {
            String firstLetter = String.valueOf(this.name.charAt(0));
            return this.name.replaceFirst(firstLetter, firstLetter.toLowerCase());
        }
        return "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
