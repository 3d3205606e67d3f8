/*
 * Ad network entry named mopub with an extra placement id, which stays null until set and is not
 * used by slot id lookup.
 */
package app.ads;

public class MopubAdNetwork extends AdNetwork {

    private String placementId;

    public MopubAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "mopub";
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
