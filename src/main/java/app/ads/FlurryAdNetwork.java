/*
 * Ad network entry named flurry that, unlike AdNetwork, returns true from supportsFormat for every
 * ad type.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

public class FlurryAdNetwork extends AdNetwork {

    public FlurryAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "flurry";
    }

    @Override
    public boolean supportsFormat(AdView.AdType adType) {
        // supports all formats
        return true;
    }
}
