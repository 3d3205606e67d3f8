/*
 * Receives two strings at once, in a given order.
 */
package app.ads;

public interface StringPairCallback {
  void accept(String first, String second);
}
