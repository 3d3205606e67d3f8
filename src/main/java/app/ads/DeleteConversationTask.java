/*
 * Deletes a conversation's contact data in the background, bracketed by a busy state. onPreExecute
 * marks the conversation busy. doInBackground deletes either one address or a whole group,
 * depending on the conversation's mode. onPostExecute clears the busy state and finishes the
 * activity.
 */
package app.ads;

import android.os.AsyncTask;

import com.galvidex.sideline.activities.Conversation;

public class DeleteConversationTask extends AsyncTask<Void, Void, Void> {

    final Conversation conversation;

    /**
     * Id passed to the delete call; it is read as an address id or a group id depending on the
     * mode.
     */
    final long contactId;

    public DeleteConversationTask(Conversation conversation, long contactId){

        super();
        this.conversation = conversation;
        this.contactId = contactId;

    }

    @Override
    protected void onPreExecute(){
        DELETE_CONTACT_ASYNCH_STARTED:{

            // Enter busy state while we delete the contact
            Conversation.setBusy(conversation, true);

        }

    }

    @Override
    protected Void doInBackground(final Void... unused){

        // Mode 0 treats contactId as a single contact address; any other mode treats it as a group
        // id.
        if (Conversation.getMode(conversation) == 0){
            // Remove the single address
            ContactDatabase.deleteContactAddress(contactId);
        }
        else {
            ContactDatabase.deleteGroup(contactId);
        }

        return null;

    }

    @Override
    protected void onPostExecute(final Void result){
        onConversationDeleted(result);
    }

    protected void onConversationDeleted(Void unused){
        DELETE_CONTACT_ASYNCH_FINISHED:{

            // Exit busy state and finish the activity
            Conversation.setBusy(conversation, false);
            // Finishing happens only after the background delete has returned, so the screen
            // closes on completed data.
            conversation.finish();

        }

    }

}
