/*
 * A form item view that only passes its form item on to FormItemView.
 */
package app.ads;

public class AdditionalFieldItem extends FormItemView {
    protected AdditionalFieldItem(FormItem formItem) {
        super(formItem);
    }
}
