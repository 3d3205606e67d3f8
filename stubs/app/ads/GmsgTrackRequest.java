// Stand-in for the Google mobile ads SDK's tracking ping of a "gmsg": nothing is sent.
package app.ads;

import android.content.Context;

class GmsgTrackRequest {

    GmsgTrackRequest(Context context, String version, String url) {
    }

    void send() {
    }
}
