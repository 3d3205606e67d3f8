/*
 * Nexage entry flagged as VAST whose slot lookups use the name vastnexage.
 */
package app.ads;

public class VastNexageAdNetwork extends NexageAdNetwork {

    public VastNexageAdNetwork(String slotId) {
        super(slotId);
    }

    @Override
    public boolean isVast() {
        return true;
    }

    @Override
    public String getNetworkName() {
        return "vastnexage";
    }
}
