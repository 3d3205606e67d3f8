// Stand-in for the Flurry ads SDK's targeting gender.
package com.flurry.android.ads;

public enum FlurryGender {
    MALE, FEMALE
}
