/*
 * Hands one ContactDatabase.saveUserInfo call, built from the address, value and fieldName given
 * at construction, to an AsyncTask so it runs off the calling thread. The task yields null as its
 * result.
 */
package app.ads;

import android.os.AsyncTask;

final class ContactUpdateAsyncTask extends AsyncTask {
    final String address;
    final Object value;
    final String fieldName;

    ContactUpdateAsyncTask(String address, Object value, String fieldName) {
        this.address = address;
        this.value = value;
        this.fieldName = fieldName;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveInBackground((Void[]) params);
    }

    protected Void saveInBackground(Void... paramsUnused) {
        ContactDatabase.saveUserInfo(address, value, fieldName);
        return null;
    }
}
