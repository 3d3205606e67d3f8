// Stand-in for a Google Play services connection callback handler.
package app.ads;

public interface CallbackHandler2 {

    void onMessage(WrappedMessage message);

    boolean onText(String text);
}
