/*
 * Fetch task keyed by a phone number; its contact-address result is opened as a dialpad
 * conversation and then saved as the dialpad's last contacted address.
 */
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
        // The result must be a ContactAddress or the cast throws ClassCastException.
        handleResult((ContactAddress) result);
    }

    protected void handleResult(ContactAddress result) {
        Dialpad.openConversation(dialpad, result);
        // Runs only after the conversation has been opened; getAddress is called on the result.
        AccountManagerHolder.getInstance4().setDialpadLastContacted(result.getAddress());
    }
}
