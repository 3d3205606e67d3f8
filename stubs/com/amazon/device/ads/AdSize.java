// Stand-in for the Amazon mobile ads SDK's ad sizes.
package com.amazon.device.ads;

public class AdSize {

    public static final AdSize SIZE_320x50 = new AdSize();
    public static final AdSize SIZE_300x250 = new AdSize();
}
