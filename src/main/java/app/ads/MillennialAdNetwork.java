/*
 * Millennial network entry whose resolver lookups use the name millennial.
 */
package app.ads;

public class MillennialAdNetwork extends MillennialBaseAdNetwork {

    public MillennialAdNetwork(String slotId) {
        super(slotId);
    }


    @Override
    public String getNetworkName() {
        return "millennial";
    }
}
