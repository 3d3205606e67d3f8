/*
 * Nexage entry whose slot and slot id lookups use the name nexageperformance.
 */
package app.ads;

public class NexagePerformanceAdNetwork extends NexageAdNetwork {

    public NexagePerformanceAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public String getNetworkName() {
        return "nexageperformance";
    }
}
