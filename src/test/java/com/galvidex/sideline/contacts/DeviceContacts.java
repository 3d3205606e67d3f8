package com.galvidex.sideline.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's address book for tests: the data rows of the Contacts provider, in memory. */
public class DeviceContacts extends ContentProvider {

    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private volatile boolean namesRead;

    /** Installs an address book as the phone's Contacts provider. */
    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** GCM answers the app's registration request with a push token, upon which the app syncs (GCMReceiver: TextFreeService.startSync). */
    public static void pushRegistered(String token) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(context.getPackageName())
                .putExtra("registration_id", token));
    }

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data2 TEXT, data3 TEXT, data15 BLOB, data_version INTEGER DEFAULT 1)");
        return true;
    }

    /** True once the app has read the contacts' names, the last step of its import. */
    public boolean namesRead() {
        return namesRead;
    }

    /** Adds a contact with a name and a phone number; returns its contact id. */
    public long add(String firstName, String lastName, String phone) {
        long id = 1 + db.compileStatement("SELECT IFNULL(MAX(contact_id), 0) FROM data").simpleQueryForLong();
        db.execSQL("INSERT INTO data (contact_id, mimetype, data2, data3) VALUES (?, ?, ?, ?)",
                new Object[] {id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, firstName, lastName});
        db.execSQL("INSERT INTO data (contact_id, mimetype, data1, data2) VALUES (?, ?, ?, 2)",
                new Object[] {id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone});
        changed();
        return id;
    }

    /** Deletes the contact from the address book. */
    public void remove(long contactId) {
        db.execSQL("DELETE FROM data WHERE contact_id = ?", new Object[] {contactId});
        changed();
    }

    // The provider tells its observers, as the real one does (Robolectric reaches those of this uri and of its parents).
    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String kind = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                : uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                : uri.equals(ContactsContract.Data.CONTENT_URI) ? "" : null;
        if (kind == null) {
            return null;
        }
        namesRead |= kind.isEmpty();
        String where = kind.isEmpty() ? selection : "mimetype = '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("data", projection, where, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
