// Stand-in for a Google Play services internal parcel value, with the member names the code calls:
// version, code, flags and payload.
package com.google.android.gms.internal;

public class ns {

    private final int version;
    private final int code;
    private final int flags;
    private final nu payload;

    public ns(int version, int code, int flags, nu payload) {
        this.version = version;
        this.code = code;
        this.flags = flags;
        this.payload = payload;
    }

    public int 鷭() {
        return version;
    }

    public int 櫯() {
        return code;
    }

    public int ˮ͈() {
        return flags;
    }

    public nu ȃ() {
        return payload;
    }
}
