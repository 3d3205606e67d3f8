/*
 * Parcelable creator that rebuilds ContactAddressAndName objects through their Parcel constructor.
 * It also allocates typed arrays of the requested size, whose slots start null.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvidex.sideline.beans.ContactAddressAndName;

public final class ContactAddressAndNameCreator implements Parcelable.Creator<ContactAddressAndName> {

    @Override
    public ContactAddressAndName createFromParcel(Parcel in) {
        return new ContactAddressAndName(in);
    }

    @Override
    public ContactAddressAndName[] newArray(int size) {
        return new ContactAddressAndName[size];
    }

}
