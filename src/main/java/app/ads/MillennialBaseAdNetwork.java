/*
 * Abstract parent of the Millennial entries that only passes the slot id up.
 */
package app.ads;

public abstract class MillennialBaseAdNetwork extends AdNetwork {

    public MillennialBaseAdNetwork(String slotId) {
        super(slotId);
    }
}
