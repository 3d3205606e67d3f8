// Stand-in for a Google mobile ads internal type (the ad request), named as the code names it.
package com.google.android.gms.internal;

public class av {
}
