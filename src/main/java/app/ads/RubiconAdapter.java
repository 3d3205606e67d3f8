/*
 * Rubicon network config parsed from a comma-separated string of slot id, site and slot. Any part
 * left empty is looked up by key through AdManager's data collector instead.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

public class RubiconAdapter extends AdNetwork {
    
    private String site;
    private String slot;

    public RubiconAdapter(String data) {
        super(data);
        
        // Parts beyond the third are ignored and missing ones stay null. For example, "a,b" sets
        // slotId to "a" and site to "b" and leaves slot null.
        String[] split = data.split(",");
        for (int i = 0; i < split.length; i++) {
            switch (i) {
                case 0: slotId = split[i]; break;
                case 1: site = split[i]; break;
                case 2: slot = split[i]; break;
            }
        }
    }

    @Override
    public String getNetworkName() {
        return "Rubicon";
    }

    public String getSite() {
        return TextUtils.isEmpty(site) ? 
                AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), "site") : site;
    }
    
    public String getSlot(String key) {
        return TextUtils.isEmpty(slot) ? 
                AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), key) : slot;
    }

    @Override
    public boolean isSlotNull(AdView.AdType adType) {
        // Banner ads look up spot_banner and every other type looks up spot_rect, but a parsed
        // slot overrides both.
        return TextUtils.isEmpty(getSlot(adType == AdView.AdType.BANNER ? "spot_banner" : "spot_rect"));
    }

    @Override
    public String getSlotId() {
        return TextUtils.isEmpty(slotId) ? 
                getSlotId("all_screens") : slotId;
    }
}
