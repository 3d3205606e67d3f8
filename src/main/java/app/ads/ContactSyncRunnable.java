/*
 * Handles an incoming message for a stored thread record looked up by key. If the record exists,
 * it refreshes the stored name when the incoming one differs and shows a message notification. If
 * the record is missing, it saves the key and value on the account for later and starts a
 * communications sync so the record can be fetched.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.messages.PingerCommunicationsService;

class ContactSyncRunnable implements Runnable {

    final TextFreeService owner;

    /**
     * Lookup key for the thread record; it is also the key under which pending notification info
     * is saved.
     */
    final String key;

    final String name;

    final String value;
    ContactSyncRunnable(TextFreeService owner, String key, String name, String value){

        this.owner = owner;
        this.key = key;
        this.name = name;
        this.value = value;

    }

    @Override
    public void run(){


        // Attempt to load the contact
        final ThreadRecord contact = BrandStore.getBrand(key);
        // A null record takes the else path, which stores the notification info and starts a sync
        // instead of notifying.
        if (contact != null ){

            // The name is updated only when both old and new names are non-empty and differ, so an
            // empty incoming name never blanks a stored one.
            if (!TextUtils.isEmpty(contact.getName()) && !TextUtils.isEmpty(name) && !contact.getName().equals(name)) {
                BrandStore.updateBrandField(contact.getBackendId(), name);
            }

            // The last argument prefers the incoming name and falls back to the stored name when
            // the incoming one is empty.
            CallNotificationHelper.showMessageNotification(PingerApplication.getInstance().getApplicationContext(),
                    contact.getName(), value, contact.getBackendId(), !TextUtils.isEmpty(name)
                            ? name : contact.getName());

        }
        else {


            // Save the notification info until the contact is synced
            AccountManagerHolder.getInstance4().setBsmNotificationInfo(key, value);

            // Start the sync
            PingerCommunicationsService.startGetCommunications(PingerApplication.getInstance().getApplicationContext(), false, false);

        }

    }

}
