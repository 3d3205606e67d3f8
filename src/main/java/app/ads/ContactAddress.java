/*
 * Holds one contact address with its ids, display data and status bytes. It is filled either from
 * a database cursor row or from whichever subset of values a caller has. Fields a constructor does
 * not set keep Java defaults: 0 for ids and bytes, null for strings. The on-network status byte
 * drives two checks: one for on-network delivery and one for routing over the PSTN.
 */
package app.ads;

import android.database.Cursor;

import java.io.Serializable;

/**
 * The address of a particular contact
 */
public class ContactAddress implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -4699803762483452453L;

    private long id;

    private long nativeContactId;

    private String displayNameOrAddress;

    private String address;

    private String pictureUrl;

    private byte addressType;

    private byte addressLabel;

    private String customAddressLabel;

    private byte onnetStatus;

    /**
     * Reads the row at the cursor's current position using fixed column indexes. In order these
     * are id 0, native id 1, name 2, address 3, type 4, label 5, custom label 6, picture 7 and
     * status 8, so the query must project columns in exactly that order. The finally block closes
     * the cursor even when a read throws. The caller therefore hands the cursor over and must not
     * use it afterward.
     */
    public ContactAddress(final Cursor cursor){

        try {

            // Set basic information
            id = cursor.getLong(0);
            nativeContactId = cursor.getLong(1);
            displayNameOrAddress = cursor.getString(2);
            address = cursor.getString(3);
            onnetStatus = (byte) cursor.getInt(8);
            addressType = (byte) cursor.getInt(4);

            // Address label
            addressLabel = (byte) cursor.getInt(5);
            customAddressLabel = cursor.getString(6);

            // Picture
            pictureUrl = cursor.getString(7);
        }
        finally {

            // Done with the cursor
            DbUtils2.closeQuietly(cursor);

        }

    }

    /**
     * Leaves both ids, the type and both labels at their defaults of 0 or null.
     */
    public ContactAddress(String address, String displayNameOrAddress, String pictureUrl,
                          byte onnetStatus){

        this.address = address;
        this.displayNameOrAddress = displayNameOrAddress;
        this.pictureUrl = pictureUrl;
        this.onnetStatus = onnetStatus;

    }

    /**
     * Only id, address and type are set. The status stays 0, so onPinger and shouldUsePstn both
     * return false.
     */
    public ContactAddress(long id, String address, byte type){

        // Save the local database id
        this.id = id;

        // Create the address
        this.address = address;
        this.addressType = type;

    }

    public ContactAddress(long id, String address, String displayNameOrAddress, byte type){
        this.id = id;
        this.address = address;
        this.addressType = type;
        this.displayNameOrAddress = displayNameOrAddress;
    }

    /**
     * Sets everything except picture, labels and status, which stay null or 0.
     */
    public ContactAddress(long id, long nativeContactId, String address, byte type, String displayNameOrAddress){

        this.id = id;
        this.address = address;
        this.displayNameOrAddress = displayNameOrAddress;
        this.addressType = type;
        this.nativeContactId = nativeContactId;

    }

    /**
     * Helper method to determine if a ContactAddress is on-network
     */
    public boolean onPinger(){
        return onPinger(onnetStatus);
    }

    /**
     * Static helper method to allow checking a raw onnetStatus value without the need for a ContactAddress
     */
    public static boolean onPinger(byte status) {

        // True only for status values 4 and 8; for example, 2 or 0 returns false.
        return status == 4 ||
                status == 8;

    }

    /**
     * Helper method to determine if a ContactAddress should send
     * via the PSTN.
     */
    public boolean shouldUsePstn(){
        // True only for 2 and 8. A status of 8 therefore makes both this and onPinger true, while
        // 4 is on-network without PSTN.
        return onnetStatus == 2 ||
                onnetStatus == 8;
    }

    public long getId(){
        return id;
    }

    public long getNativeContactId(){
        return nativeContactId;
    }

    public byte getOnnetStatus() {
        return onnetStatus;
    }

    public void setOnnetStatus(byte onnetStatus) {
        this.onnetStatus = onnetStatus;
    }

    public String getDisplayNameOrAddress(){
        return displayNameOrAddress;
    }

    public String getAddress(){
        return address;
    }

    public String getPictureUrl(){
        return pictureUrl;
    }

    public byte getAddressType(){
        return addressType;
    }

    public String getCustomAddressLabel(){
        return customAddressLabel;
    }

    public byte getAddressLabel(){
        return addressLabel;
    }

}
