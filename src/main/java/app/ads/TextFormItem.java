/*
 * View for TEXT form items; it adds nothing to FormItemView.
 */
package app.ads;

public class TextFormItem extends FormItemView {

    protected TextFormItem(FormItem item) {
        super(item);
    }
}
