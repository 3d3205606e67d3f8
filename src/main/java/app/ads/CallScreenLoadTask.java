package app.ads;

import com.galvidex.sideline.activities.CallScreen;

public class CallScreenLoadTask extends CallScreen.ContactLoadTask {
    final CallScreen screen;

    public CallScreenLoadTask(CallScreen screen, long contactId) {
        super(contactId);
        this.screen = screen;
    }

    @Override
    protected void onPostExecute(Object result) {
        onContactLoaded((AddressRecord) result);
    }

    protected void onContactLoaded(AddressRecord result) {
        // Stored on the screen before dialing, as dialContactFor takes only the screen.
        CallScreen.setContactAddress(screen, result);
        DebugCheck.checkArgument(BuildFlags.DEBUG && CallScreen.getContactAddress(screen) != null, "Contact address should not be null");
        CallScreen.dialContactFor(screen);
    }
}
