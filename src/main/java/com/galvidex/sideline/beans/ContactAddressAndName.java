/*
 * Holds a contact's address and display name and lets Android pass it between components as a
 * Parcel. The Parcel constructor reads address, then name, in the same order writeToParcel writes
 * them, so the two must change together.
 */
package com.galvidex.sideline.beans;

import android.os.Parcel;
import android.os.Parcelable;

import app.ads.ContactAddressAndNameCreator;

public class ContactAddressAndName implements Parcelable {
    public static final Parcelable.Creator<ContactAddressAndName> CREATOR = new ContactAddressAndNameCreator();
    private String address;
    private String name;

    public ContactAddressAndName(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public ContactAddressAndName(Parcel parcel) {
        address = parcel.readString();
        name = parcel.readString();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(address);
        parcel.writeString(name);
    }

    @Override
    public String toString() {
        // The string form is the name alone, and it is null when no name was given.
        return getName();
    }
}
