package app.ads;

import com.galvidex.sideline.activities.Dialpad;

public class DialpadLookupTask extends FetchTask {
    final Dialpad dialpad;

    public DialpadLookupTask(Dialpad dialpad, String t9phone) {
        super(t9phone);
        this.dialpad = dialpad;
    }

    /**
     * The cast assumes the fetch always yields an ContactAddress; any other type throws
     * ClassCastException.
     */
    @Override
    protected void onPostExecute(Object result) {
        handleResult((ContactAddress) result);
    }

    protected void handleResult(ContactAddress result) {
        Dialpad.placeCall(dialpad, result);
    }
}
