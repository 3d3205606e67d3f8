// Stand-in for Google Play services' safe-parcel reader, under the name the code uses: it finds no
// fields (ParcelWriter writes none).
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class ParcelReader {

    static class ParcelReadException extends RuntimeException {
        ParcelReadException(String message, Parcel parcel) {
            super(message);
        }
    }

    static int readHeader(Parcel parcel) {
        return parcel.dataPosition();
    }

    static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    static int getFieldId(int header) {
        return header;
    }

    static int readInt(Parcel parcel, int header) {
        return parcel.readInt();
    }

    static long readLong(Parcel parcel, int header) {
        return parcel.readLong();
    }

    static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return creator.createFromParcel(parcel);
    }

    static <T> ArrayList<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return parcel.createTypedArrayList(creator);
    }

    /**
     * Neither skip moves the parcel position, unlike the Play services reader, which moves past
     * the field by the size in its header.
     */
    static void skipField(Parcel parcel, int header) {
    }

    static void skipUnknownField(Parcel parcel, int header) {
    }
}
