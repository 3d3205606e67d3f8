/*
 * Contract for objects that expose a string key together with an untyped value and a separate
 * untyped payload.
 */
package app.ads;

public interface ValueProvider {

    String getKey();

    Object getValue();

    Object getPayload();

}
