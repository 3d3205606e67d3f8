// Stand-in for the Google mobile ads SDK's callback when its ad web view is ready.
package app.ads;

import com.google.android.gms.internal.gu;

interface WebViewListener {

    void onWebViewReady(gu webView);
}
