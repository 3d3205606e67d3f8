/*
 * Picks the view for a form item type: TEXT gives TextFormItem, IMAGE gives RequestBase, DROPDOWN
 * gives AdditionalFieldItem, and any other type gives null.
 */
package app.ads;

public class FormItemViewFactory {

    protected static FormItemView createView(FormDefinition.FormItemType itemType, FormItem item) {
        switch (itemType) {
            case TEXT:
                return new TextFormItem(item);
            case IMAGE:
                return new RequestBase(item);
            case DROPDOWN:
                return new AdditionalFieldItem(item);
            default:
                return null;
        }

    }

}
