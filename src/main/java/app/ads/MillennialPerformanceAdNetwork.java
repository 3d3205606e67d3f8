/*
 * Millennial network entry whose resolver lookups use the name millennialPerformance.
 */
package app.ads;

public class MillennialPerformanceAdNetwork extends MillennialBaseAdNetwork {

    public MillennialPerformanceAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "millennialPerformance";
    }
}
