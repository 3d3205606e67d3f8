// Stand-in for the Google mobile ads SDK's handler of one "gmsg" message from an ad web view.
package app.ads;

import com.google.android.gms.internal.gu;

import java.util.Map;

public interface GmsgHandler {

    void handle(gu loader, Map<String, String> params);
}
