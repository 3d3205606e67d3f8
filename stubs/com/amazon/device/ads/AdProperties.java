// Stand-in for the Amazon mobile ads SDK's properties of a loaded ad (never handed out here).
package com.amazon.device.ads;

public class AdProperties {

    public enum AdType {
        IMAGE_BANNER
    }

    public boolean canExpand() {
        return false;
    }

    public boolean canPlayVideo() {
        return false;
    }

    public boolean canPlayAudio() {
        return false;
    }

    public AdType getAdType() {
        return AdType.IMAGE_BANNER;
    }
}
