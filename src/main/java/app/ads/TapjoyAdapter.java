/*
 * Tapjoy network config built without data. It only supplies the network name.
 */
package app.ads;

public class TapjoyAdapter extends AdNetwork {

    public TapjoyAdapter() {
    }

    @Override
    public String getNetworkName() {
        return "tapjoy";
    }

}
