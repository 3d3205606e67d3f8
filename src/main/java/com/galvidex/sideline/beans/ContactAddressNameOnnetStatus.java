/*
 * Adds a one-byte onnet status to the address-and-name pair and carries it through a Parcel. The
 * byte is written after the fields the parent writes, so the Parcel constructor must call super
 * first to read address and name before the byte.
 */
package com.galvidex.sideline.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.ads.ContactAddressNameOnnetStatusCreator;

public class ContactAddressNameOnnetStatus extends ContactAddressAndName {
    public static final Parcelable.Creator<ContactAddressNameOnnetStatus> CREATOR =
            new ContactAddressNameOnnetStatusCreator();
    private byte onnetStatus;

    public ContactAddressNameOnnetStatus(String address, String name, byte onnetStatus) {
        super(address, name);
        this.onnetStatus = onnetStatus;
    }

    public ContactAddressNameOnnetStatus(Parcel parcel) {
        super(parcel);
        onnetStatus = parcel.readByte();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeByte(onnetStatus);
    }

    public byte getOnnetStatus() {
        return onnetStatus;
    }
}
