/*
 * Named source that opens an input stream and can list names.
 */
package app.ads;

import java.io.InputStream;

public interface ResourceSource {
  String getName();
  InputStream openStream();
  String[] getNames();
}
