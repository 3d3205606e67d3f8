/*
 * Converts ns objects to and from a Parcel as tagged fields inside a header block. writeValues
 * writes field ids 1, 1000, 2 and 3, and readValues reads them back by id in any order before
 * building a new ns.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ns;
import com.google.android.gms.internal.nu;

public class NsParcelCreator implements Parcelable.Creator {
    /**
     * Field 1 takes 櫯(), 1000 takes 鷭(), 2 takes ˮ͈() and 3 takes the nested parcelable ȃ().
     * finishHeader needs the start position returned by beginHeader.
     */
    public static void writeValues(ns value, Parcel parcel, int flags) {
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, value.櫯());
        ParcelWriter.writeInt(parcel, 1000, value.鷭());
        ParcelWriter.writeInt(parcel, 2, value.ˮ͈());
        ParcelWriter.writeParcelable(parcel, 3, value.ȃ(), flags, false);
        ParcelWriter.finishHeader(parcel, start);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readValues(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newValueArray(size);
    }

    public ns readValues(Parcel parcel) {
        // The value returned is the parcel position where this object's block ends, which bounds
        // the loop below.
        int end = ParcelReader.readHeader(parcel);
        // Defaults for fields that are absent: flags -1, payload null, code and version 0.
        int flags = -1;
        nu payload = null;
        int code = 0;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    code = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    flags = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    payload = ParcelReader.readParcelable(parcel, header, nu.CREATOR);
                    break;
                case 1000:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                // Unknown field ids are skipped rather than rejected, so blocks that carry extra
                // fields can still be read.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // The loop must stop exactly at end. Reading past it means a field overran the block, and
        // that is reported with the end position.
        if (parcel.dataPosition() == end) {
            return new ns(version, code, flags, payload);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Overread allowed size end=");
        sb.append(end);
        throw new ParcelReader.ParcelReadException(sb.toString(), parcel);
    }

    public ns[] newValueArray(int size) {
        return new ns[size];
    }
}
