// Stand-in for the Millennial Media SDK's ad (banner or interstitial).
package com.millennialmedia.android;

public interface MMAd {
}
