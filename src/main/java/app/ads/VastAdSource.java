package app.ads;

/**
 * The VAST Nexage source: its track id is "dcn,position".
 */
public class VastAdSource extends SlotAdSource {
    public VastAdSource(AdRequest2 request) {
        super(request);
    }

    public String getVastSlotId() {
        return getSlotId();
    }
}
