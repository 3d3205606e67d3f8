// Stand-in for Google Play services' safe-parcel writer, under the name the code uses: the fields
// are not written (nothing in the app parcels these values).
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class ParcelWriter {

    static int beginHeader(Parcel parcel) {
        return parcel.dataPosition();
    }

    static void finishHeader(Parcel parcel, int start) {
    }

    static void writeInt(Parcel parcel, int id, int value) {
    }

    static void write(Parcel parcel, int id, int value) {
    }

    static void write(Parcel parcel, int id, long value) {
    }

    static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
    }

    static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> value, boolean writeNull) {
    }
}
