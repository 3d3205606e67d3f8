// Stand-in for the Amazon mobile ads SDK's ad.
package com.amazon.device.ads;

public interface Ad {

    void setListener(AdListener listener);
}
