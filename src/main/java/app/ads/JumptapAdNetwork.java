/*
 * Ad network entry for jumptap whose constructor splits a comma-separated id into a slot id, a
 * site and a site lookup. Each part left empty is resolved through the ad manager's data
 * collector: the site under the site key, the site lookup under the caller's placement type, and
 * the slot id under all_screens.
 */
package app.ads;

import android.text.TextUtils;

public class JumptapAdNetwork extends AdNetwork {

    private String siteLookup;
    private String site;

    public JumptapAdNetwork(String slotId) {
        super(slotId);

        // parse the ad slot ids
        String[] idSplit = slotId.split(",");

        // For example, "p1,s2,k3" sets all three parts, while "p1" leaves site and site lookup
        // null so both are resolved.
        for (int i = 0; i < idSplit.length; i++) {
            switch (i) {
                case 0:
                    this.slotId = idSplit[i];
                    break;
                case 1:
                    this.site = idSplit[i];
                    break;
                case 2:
                    this.siteLookup = idSplit[i];
                    break;
            }
        }
    }


    @Override
    public String getNetworkName() {
        return "jumptap";
    }

    public String getSite() {
        return TextUtils.isEmpty(site) ? AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), "site") : site;
    }

    public String getSiteLookup(String placementType) {
        return TextUtils.isEmpty(siteLookup) ? AdManager.getInstance().getDataCollector().resolveValue(getNetworkName(), placementType)
                : siteLookup;
    }

    @Override
    public String getSlotId() {
        return TextUtils.isEmpty(slotId) ? getSlotId("all_screens") : slotId;
    }
}
