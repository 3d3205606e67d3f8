/*
 * Passes ConnectionApi listener events to a CallbackHandler2, wrapping each raw message in a
 * WrappedMessage and returning the handler's text result unchanged.
 */
package app.ads;

@Keep
public final class CallbackBridge extends ConnectionApi.ConnectionListener {
    private final CallbackHandler2 callback;

    public CallbackBridge(CallbackHandler2 callbackHandler) {
        this.callback = callbackHandler;
    }

    @Override
    public void onMessage(RawMessage message) {
        this.callback.onMessage(new WrappedMessage(message));
    }

    @Override
    public boolean onText(String text) {
        return this.callback.onText(text);
    }
}
