/*
 * Looks up, on a background thread, the stored settings record for the user ID held in the service
 * state. doInBackground returns the record and no onPostExecute handles it here.
 */
package app.ads;

import android.os.AsyncTask;

@SuppressWarnings({"rawtypes", "unchecked"})
public class CurrentUserTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchCurrentUser((Void[]) params);
	}

    protected JsonSettings fetchCurrentUser(final Void... ignored) {
		JsonSettings info = ContactDatabase.findUserByUserId(TextFreeService.getInstance().getState().getUserId());
        return info;
    }
}
