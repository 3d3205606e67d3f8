/*
 * Ad network entry named openx; it keeps AdNetwork's slot id handling unchanged.
 */
package app.ads;

public class OpenXAdNetwork extends AdNetwork {

    public OpenXAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "openx";
    }
}
