// Stand-in for Google Play services' activity recognition result, with the member names the code
// reads.
package com.google.android.gms.location;

import java.util.List;

public class ActivityRecognitionResult {

    public List<DetectedActivity> 鷭;
    public long 櫯;
    public long ˮ͈;
    private final int versionCode;

    public ActivityRecognitionResult(int versionCode, List<DetectedActivity> activities, long time, long elapsedRealtime) {
        this.versionCode = versionCode;
        this.鷭 = activities;
        this.櫯 = time;
        this.ˮ͈ = elapsedRealtime;
    }

    public int 鷭() {
        return versionCode;
    }
}
