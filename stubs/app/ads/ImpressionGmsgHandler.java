// Stand-in for the Google mobile ads SDK's impression "gmsg" handler: ignores the message (no ad
// web view runs here).
package app.ads;

import com.google.android.gms.internal.gu;

import java.util.Map;

class ImpressionGmsgHandler implements GmsgHandler {

    @Override
    public void handle(gu loader, Map<String, String> params) {
    }
}
