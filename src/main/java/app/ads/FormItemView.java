/*
 * Base for form item views; each one keeps its FormItem in item.
 */
package app.ads;

public abstract class FormItemView {

    protected FormItem item;

    protected FormItemView(FormItem item) {
        this.item = item;
    }

}
