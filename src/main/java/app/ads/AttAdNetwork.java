/*
 * Ad network entry named att; it keeps AdNetwork's slot id handling unchanged.
 */
package app.ads;

public class AttAdNetwork extends AdNetwork {

    public AttAdNetwork(String slotId) {
        super(slotId);
    }


    @Override
    public String getNetworkName() {
        return "att";
    }
}
