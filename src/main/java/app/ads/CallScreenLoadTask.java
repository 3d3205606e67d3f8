/*
 * Contact-loading task for the call screen: once the contact address is loaded it stores it on the
 * screen, then lets the screen continue. onPostExecute runs on the UI thread and forwards to
 * onContactLoaded.
 */
package app.ads;

import com.galvidex.sideline.activities.CallScreen;

public class CallScreenLoadTask extends CallScreen.ContactLoadTask {
    final CallScreen screen;

    public CallScreenLoadTask(CallScreen screen, long contactId) {
        super(contactId);
        this.screen = screen;
    }

    @Override
    protected void onPostExecute(ContactAddress result) {
        onContactLoaded(result);
    }

    protected void onContactLoaded(ContactAddress result) {
        // Stored on the screen before dialing, as onContactLoaded takes only the screen.
        CallScreen.setContactAddress(screen, result);
        // Checked after the store, so it tests the value the screen now holds.
        Assertions.checkArgument(BuildFlags.DEBUG && CallScreen.getContactAddress(screen) != null, "Contact address should not be null");
        CallScreen.onContactLoaded(screen);
    }
}
