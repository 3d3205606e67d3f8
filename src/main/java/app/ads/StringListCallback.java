/*
 * Receives a key together with its list of string values.
 */
package app.ads;

import java.util.ArrayList;

public interface StringListCallback {
  void accept(String key, ArrayList<String> values);
}
