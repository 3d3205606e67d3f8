// Stand-in for the protocol-buffer nano runtime's internal helpers, under the name the code uses.
package app.ads;

import java.util.Arrays;

public final class ProtoSupport {

    public static final Object LOCK = new Object();

    public static boolean arraysEqual(Object[] a, Object[] b) {
        return Arrays.equals(a, b);
    }

    public static int arrayHashCode(Object[] a) {
        return Arrays.hashCode(a);
    }

    public static boolean intArraysEqual(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static int intArrayHashCode(int[] a) {
        return Arrays.hashCode(a);
    }
}
