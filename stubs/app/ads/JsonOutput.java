// Stand-in for Gson's JsonWriter, under the name the code uses: it writes into a text buffer.
package app.ads;

import java.io.IOException;

class JsonOutput {

    final StringBuilder out = new StringBuilder();

    JsonOutput value(Number value) throws IOException {
        out.append(value);
        return this;
    }
}
