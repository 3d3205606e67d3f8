// Stand-in for a Google Play services internal parcel payload (carries no data here).
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class nu implements Parcelable {

    public static final Parcelable.Creator<nu> CREATOR = new Parcelable.Creator<nu>() {
        @Override
        public nu createFromParcel(Parcel source) {
            return new nu();
        }

        @Override
        public nu[] newArray(int size) {
            return new nu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
