package app.ads;

import com.galvidex.sideline.activities.Dialpad;

public class DialpadCallLogTask extends FetchTask {
    final Dialpad dialpad;

    public DialpadCallLogTask(Dialpad dialpad, String phoneNumber) {
        super(phoneNumber);
        this.dialpad = dialpad;
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((AddressRecord) result);
    }

    protected void handleResult(AddressRecord result) {
        Dialpad.openConversationFor(dialpad, result);
        // Saved after the conversation opens, so it records the address just used; a null result
        // throws here.
        AppPreferences.getInstance().setLastCalledAddress(result.getAddress());
    }
}
