/*
 * Passes a form item straight to the FormItemView constructor, adding nothing.
 */
package app.ads;

public class RequestBase extends FormItemView {

    protected RequestBase(FormItem item) {
        super(item);
    }
}
