/*
 * Ad network entry for verve whose constructor splits a comma-separated id into a slot id, a
 * portal and a category. Each part left empty is resolved through the ad manager's data collector
 * under this network's name, using the portal, category or all_screens key.
 */
package app.ads;

import android.text.TextUtils;

public class VerveAdNetwork extends AdNetwork {


    private String portal;
    private String category;
    private final int slotIdIndex = 0;
    private final int portalIndex = 1;
    private final int categoryIndex = 2;

    public VerveAdNetwork(String slotId) {
        super(slotId);

        // parse the ad slot ids
        String[] idSplit = slotId.split(",");

        // The cases are not in index order, but the mapping stays 0 slot id, 1 portal, 2 category;
        // e.g. "k,p,c" sets all three.
        for (int i = 0; i < idSplit.length; i++) {
            switch (i) {
                case slotIdIndex:
                    this.slotId = idSplit[i];
                    break;
                case categoryIndex:
                    this.category = idSplit[i];
                    break;
                case portalIndex:
                    this.portal = idSplit[i];
                    break;
            }
        }
    }


    @Override
    public String getNetworkName() {
        return "verve";
    }

    public String getPortal() {
        return TextUtils.isEmpty(portal) ? AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), "portal")
                : portal;
    }

    public String getCategory() {
        return TextUtils.isEmpty(category) ? AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), "category") :
                category;
    }

    @Override
    public String getSlotId() {
        return TextUtils.isEmpty(slotId) ? getSlotId("all_screens") : slotId;
    }
}
