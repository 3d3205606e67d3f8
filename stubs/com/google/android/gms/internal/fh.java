// Stand-in for a Google mobile ads internal ad response, with the field names the code reads.
package com.google.android.gms.internal;

public class fh {

    public av ˮ͈;
    public String ˮ͍;
}
