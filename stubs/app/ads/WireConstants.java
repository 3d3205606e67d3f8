// Stand-in for the protocol-buffer nano runtime's wire-format constants, under the name the code
// uses.
package app.ads;

public final class WireConstants {

    public static final int[] EMPTY_INT_ARRAY = new int[0];
}
