/*
 * Contact-loading task tied to a call screen. When the base load finishes, it asks the screen to
 * show its contact through CallScreen.showContact.
 */
package app.ads;

import com.galvidex.sideline.activities.CallScreen;

public class CallScreenContactTask extends CallScreen.ContactLoadTask {

    final CallScreen screen;

    public CallScreenContactTask(CallScreen screen, long contactId){
        super(contactId);
        this.screen = screen;
    }

    @Override
    protected void onPostExecute(ContactAddress contact) {
        onContactLoaded(contact);
    }

    /**
     * Hook that subclasses can override; the loaded contact argument is not used here.
     */
    protected void onContactLoaded(ContactAddress contact) {

        CallScreen.showContact(screen);

    }

}
