/*
 * Ad network entry named inmobi; it keeps AdNetwork's slot id handling unchanged.
 */
package app.ads;

public class InMobiAdNetwork extends AdNetwork {

    public InMobiAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "inmobi";
    }
}
