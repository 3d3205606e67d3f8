// Stand-in for a Google Play services connection message wrapper.
package app.ads;

public class WrappedMessage {

    final RawMessage message;

    WrappedMessage(RawMessage message) {
        this.message = message;
    }
}
