/*
 * Parcelable creator for ContactAddressNameOnnetStatus. It rebuilds instances through their Parcel
 * constructor and allocates typed arrays whose slots start null.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvidex.sideline.beans.ContactAddressNameOnnetStatus;

public final class ContactAddressNameOnnetStatusCreator implements Parcelable.Creator<ContactAddressNameOnnetStatus> {
    @Override
    public ContactAddressNameOnnetStatus createFromParcel(Parcel in) {
        // The parcel must be read in the order the object was written; that order lives in the
        // bean's Parcel constructor.
        return new ContactAddressNameOnnetStatus(in);
    }

    @Override
    public ContactAddressNameOnnetStatus[] newArray(int size) {
        return new ContactAddressNameOnnetStatus[size];
    }
}
