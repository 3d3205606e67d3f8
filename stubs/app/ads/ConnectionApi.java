// Stand-in for a Google Play services connection API and its listener.
package app.ads;

public interface ConnectionApi {

    abstract class ConnectionListener {

        public abstract void onMessage(RawMessage message);

        public abstract boolean onText(String text);
    }
}
