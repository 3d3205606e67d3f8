/*
 * Ad network entry named inneractive; it keeps AdNetwork's slot id handling unchanged.
 */
package app.ads;

public class InneractiveAdNetwork extends AdNetwork {

    public InneractiveAdNetwork(String slotId) {
        super(slotId);
    }


    @Override
    public String getNetworkName() {
        return "inneractive";
    }
}
