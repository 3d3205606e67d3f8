/*
 * Loads the current user's settings in the background through CurrentUserTask. When neither the
 * off-net contact flag nor the sent-text flag is set, it tracks a "First Use" event and saves the
 * off-net flag.
 */
package app.ads;

import com.galvidex.sideline.activities.SearchContacts;

public class FirstUseTask extends CurrentUserTask {
    final SearchContacts activity;

    public FirstUseTask(SearchContacts contacts) {
        super();
        activity = contacts;
    }

    @Override
    protected Object doInBackground(Object params[]) {
        // The raw params array is cast to Void[], so the task must be executed with a Void array.
        return fetchCurrentUser((Void[]) params);
    }

    @Override
    protected JsonSettings fetchCurrentUser(Void... params) {
        JsonSettings settings = super.fetchCurrentUser(params);
        // The event fires only when both flags read false; a missing key counts as false because
        // getBoolean uses optBoolean.
        if (!settings.getBoolean("first_tapped_off_net_contact") && !settings.getBoolean("sent_text_message")) {
            PhoneUtils.trackEvent("First Use", "Off-net Contact", 1);
            ContactDatabase.saveUserInfo("first_tapped_off_net_contact", Boolean.valueOf(true));
        }
        return settings;
    }
}
