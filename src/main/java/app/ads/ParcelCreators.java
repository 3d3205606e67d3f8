package app.ads;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelCreators {
    
    /**
     * Registration with ParcelUtils happens only on API 13 (HONEYCOMB_MR2) and above. The returned
     * creator works on every level.
     */
    public static <T> Parcelable.Creator<T> createCreator(ParcelSerializer<T> serializer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            ParcelUtils.register(serializer);
        }
        return new ParcelCreatorAdapter<T>(serializer);
    }

    /**
     * Wraps a ParcelSerializer as a Parcelable.Creator.
     */
    static class ParcelCreatorAdapter<T> implements Parcelable.Creator<T> {

        final ParcelSerializer<T> serializer;

        public ParcelCreatorAdapter(final ParcelSerializer<T> serializer) {
            this.serializer = serializer;
        }

        @Override
        public T createFromParcel(Parcel parcel) {
            // The serializer always gets null as its second argument here.
            return serializer.readFromParcel(parcel, null);
        }

        @Override
        public T[] newArray(int len) {
            return serializer.newArray(len);
        }

    }
}
