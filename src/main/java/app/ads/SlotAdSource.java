package app.ads;

import android.text.TextUtils;

/**
 * A source whose track id is "site,slot"; with no slot part, the slot id is the site id.
 */
public class SlotAdSource extends AdSource {
    private String slotId;

    public SlotAdSource(AdRequest2 request) {
        super(request);
    }

    @Override
    public void setSiteId(String siteId, boolean testMode) {
        String[] ids = TextUtils.isEmpty(siteId) ? new String[] {siteId} : siteId.split(",");
        super.setSiteId(ids[0], testMode);
        slotId = ids.length > 1 ? ids[1] : ids[0];
    }

    public String getSlotId() {
        return slotId;
    }
}
