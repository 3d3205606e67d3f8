/*
 * Ad network entry for nexage whose constructor splits a comma-separated id into a slot id and a
 * slot, for example "d1,banner". An empty slot is resolved per placement type through the ad
 * manager's data collector under getNetworkName, so subclasses that rename the network look up
 * their own entries. isSlotNull is true when even that lookup gives nothing.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

public class NexageAdNetwork extends AdNetwork {

    private String slot;

    public NexageAdNetwork(String slotId) {
        super(slotId);

        // parse the ad slot ids
        String[] idSplit = slotId.split(",");

        for (int i = 0; i < idSplit.length; i++) {
            switch (i) {
                case 0:
                    this.slotId = idSplit[i];
                    break;
                case 1:
                    this.slot = idSplit[i];
                    break;
            }
        }
    }

    @Override
    public String getNetworkName() {
        return "nexage";
    }

    public String getSlot(String placementType) {
        return TextUtils.isEmpty(slot) ? AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), placementType) : slot;
    }

    @Override
    public boolean isSlotNull(AdView.AdType adType) {
        return TextUtils.isEmpty(getSlot(adType.getValue()));
    }

    @Override
    public String getSlotId() {
        return TextUtils.isEmpty(slotId) ? getSlotId("all_screens") : slotId;
    }
}
