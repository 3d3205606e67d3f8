/*
 * Contact row data that sorts by sortName. compareTo casts its argument to ContactItem and
 * compares sort names with String.compareTo. getDisplayName prefers the nickname and falls back to
 * the sort name when the nickname is null or empty.
 */
package app.ads;

import android.text.TextUtils;

/**
 * Holds a contact's data, ordered by its sort name.
 */
public class ContactItem implements Comparable {

    private long rowId;
    private String sortName;
    private String nickname;
    private String label;
    private String phoneNumber;
    private long lastModified;
    private String photoUri;
    private byte kind;

    public ContactItem(long rowId, String sortName, String nickname, String label, String phoneNumber, long lastModified, String photoUri, byte kind) {
        this.rowId = rowId;
        this.sortName = sortName;
        this.nickname = nickname;
        this.label = label;
        this.phoneNumber = phoneNumber;
        this.lastModified = lastModified;
        this.photoUri = photoUri;
        this.kind = kind;
    }

    public long getRowId() {
        return rowId;
    }

    public String getSortName() {
        return sortName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDisplayName() {
        // Example: a nickname of "" and a sortName of "Ann" give "Ann"; a nickname of "Annie"
        // gives "Annie".
        return TextUtils.isEmpty(nickname) ? sortName : nickname;
    }

    public boolean hasNickname() {
        return !TextUtils.isEmpty(nickname);
    }

    public String getLabel() {
        return label;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Plain String.compareTo, so the order is case-sensitive by UTF-16 code unit and "Zed" sorts
     * before "abe". A null sortName on either object throws NullPointerException.
     */
    public int compareBySortName(ContactItem q) {
        return sortName.compareTo(q.getSortName());
    }

    @Override
    public int compareTo(Object another) {
        // Passing anything that is not a ContactItem throws ClassCastException.
        return compareBySortName((ContactItem)another);
    }
}
