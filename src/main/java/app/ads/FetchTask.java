/*
 * Looks up, off the main thread, the contact record matching the type given at construction.
 * doInBackground returns it with no further handling here.
 */
package app.ads;

import android.os.AsyncTask;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FetchTask extends AsyncTask {
	String defaultType;
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchRecord((Void[]) params);
	}
	
	public FetchTask(String type){
		defaultType = type;
	}
	
    protected ContactAddress fetchRecord(final Void... ignored) {
        return ContactDatabase.findContactByDefaultType(defaultType);
    }
}
