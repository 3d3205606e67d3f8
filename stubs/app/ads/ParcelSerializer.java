// Stand-in for support-v4's ParcelableCompatCreatorCallbacks, under the name ParcelCreators uses.
package app.ads;

import android.os.Parcel;

public interface ParcelSerializer<T> {

    T readFromParcel(Parcel parcel, ClassLoader loader);

    T[] newArray(int size);
}
