/*
 * Ad network entry named adcolony; it keeps AdNetwork's slot id handling unchanged.
 */
package app.ads;

public class AdColonyAdNetwork extends AdNetwork {

    public AdColonyAdNetwork(String slotId) {
        super(slotId);
    }


    @Override
    public String getNetworkName() {
        return "adcolony";
    }
}
