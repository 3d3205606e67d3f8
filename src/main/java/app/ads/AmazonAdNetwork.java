/*
 * Ad network entry named amazon; it keeps AdNetwork's slot id handling unchanged.
 */
package app.ads;

public class AmazonAdNetwork extends AdNetwork {


    public AmazonAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "amazon";
    }
}
