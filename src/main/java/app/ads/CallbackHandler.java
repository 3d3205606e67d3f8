/*
 * Runs a supplied callback when a tap lands outside any link; with a null callback such taps do
 * nothing.
 */
package app.ads;

public class CallbackHandler extends UrlClickHandler {
    public interface Callback {
        public abstract void onTrigger();
    }

    public CallbackHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onEmptyTap() {
        if (callback != null) {
            callback.onTrigger();
        }
    }

    private Callback callback;
}
