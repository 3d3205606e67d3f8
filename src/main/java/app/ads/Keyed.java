/*
 * Contract for objects that expose a string key.
 */
package app.ads;

public interface Keyed {
    String getKey();
}
