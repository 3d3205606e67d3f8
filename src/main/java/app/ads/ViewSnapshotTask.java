/*
 * When run, captures the ad view if saving ad images is on. It then passes the bitmap, network
 * name, ad type, request id and HTML to a new BitmapSaveTask.
 */
package app.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.galvidex.adlib.ui.AdView;

public class ViewSnapshotTask implements Runnable {
    final AdView adView;
    final View view;
    final AdNetwork adInfo;
    final AdView.AdTag adTag;

    public ViewSnapshotTask(AdView adView, View view, AdNetwork adInfo, AdView.AdTag adTag) {
        this.adView = adView;
        this.view = view;
        this.adInfo = adInfo;
        this.adTag = adTag;
    }

    @Override
    public void run() {
        // Sizes are scaled by density, so 50 at 2.0 gives 100. With saving off the bitmap is null.
        final Bitmap screenshot = AdPreferences.getInstance().isSaveAdImages() ? AdUtils.captureView(view,
                Math.round(adView.height * AdUtils.getDensity()),
                Math.round(adView.width * AdUtils.getDensity())
        ) : null;
        new BitmapSaveTask(adView.getContext(), screenshot, adInfo.getNetworkName(), adView.getAdType().getValue(),
                adTag.getRequestId(), adTag.getHtml()).execute();
    }
}
