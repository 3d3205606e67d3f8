/*
 * Deletes contact data on a worker thread, choosing what to delete from the owning fragment's
 * conversation mode. Mode 0 deletes the fragment's checked address ids, mode 2 deletes one group
 * by the fragment's second address id, and any other mode deletes nothing. The task returns no
 * result.
 */
package app.ads;

import android.os.AsyncTask;

class ContactIdsSyncTask extends AsyncTask<Void, Void, Void> {

    final ConversationFragment owner;

    ContactIdsSyncTask(final ConversationFragment owner) {
        super();
        this.owner =owner;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        return syncContactIds(nothing);
    }

    protected Void syncContactIds(Void... voids) {
        if (owner.getConversationMode() == 0) {
            Assertions.check(BuildFlags.DEBUG && owner.contactAddressIds != null && owner.contactAddressIds.size() > 0, "contactAddressIds should have values");
            // An empty or null id list skips the delete entirely.
            if (owner.contactAddressIds != null && owner.contactAddressIds.size() > 0) {
                ContactDatabase.deleteCheckedItems(owner.contactAddressIds);
            }
        } else if(owner.getConversationMode() == 2){
            ContactDatabase.deleteGroupById(owner.getAddressId2());
        }

        return null;
    }
}
