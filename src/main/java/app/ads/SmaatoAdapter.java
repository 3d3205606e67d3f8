/*
 * Smaato network config parsed from a comma-separated slot id and slot. Empty values fall back to
 * the data collector, keyed by the network name.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

public class SmaatoAdapter extends AdNetwork {
    
    private String slot;

    public SmaatoAdapter(String data) {
        super(data);
        
        // Only the first two parts are used. For example, "123,456" gives slotId "123" and slot
        // "456".
        String[] split = data.split(",");
        for (int i = 0; i < split.length; i++) {
            switch (i) {
                case 0: slotId = split[i]; break;
                case 1: slot = split[i]; break;
            }
        }
    }

    @Override
    public String getNetworkName() {
        return "smaato";
    }
    
    public String getSlot(String key) {
        return TextUtils.isEmpty(slot) ? 
                AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), key) : slot;
    }

    @Override
    public boolean isSlotNull(AdView.AdType adType) {
        // The ad type's own value is the lookup key, so each type can resolve its own slot unless
        // one was parsed.
        return TextUtils.isEmpty(getSlot(adType.getValue()));
    }

    @Override
    public String getSlotId() {
        return TextUtils.isEmpty(slotId) ? 
                getSlotId("all_screens") : slotId;
    }
}
