/*
 * Ad network entry for aiMatch whose constructor splits a comma-separated id into a slot id and a
 * slot; either part left empty is resolved through the ad manager's data collector under
 * getNetworkName.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

public class AiMatchAdNetwork extends AdNetwork {

    private String slot;
    private final int slotIdIndex = 0;
    private final int slotIndex = 1;

    public AiMatchAdNetwork(String slotId) {
        super(slotId);

        // parse the ad slot ids
        String[] idSplit = slotId.split(",");

        // For example, "123,Inbox" gives slot id 123 and slot Inbox, ",Inbox" leaves the slot id
        // empty so lookup resolves it, and parts past the second are ignored.
        for (int i = 0; i < idSplit.length; i++) {
            switch (i) {
                case slotIdIndex:
                    this.slotId = idSplit[i];
                    break;
                case slotIndex:
                    this.slot = idSplit[i];
                    break;
            }
        }
    }

    @Override
    public String getNetworkName() {
        return "aiMatch";
    }

    public String getSlot(String placementType) {
        return TextUtils.isEmpty(slot) ? AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), placementType)
                : slot;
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
