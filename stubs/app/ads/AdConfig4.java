// Stand-in for the Google mobile ads SDK's click-signal store: it keeps nothing, so the signal is
// empty.
package app.ads;

import java.io.IOException;

class AdConfig4 {

    byte[] read() throws IOException {
        return new byte[0];
    }

    void clear() {
    }

    void putLong(int id, long value) {
    }

    void putString(int id, String value) {
    }
}
