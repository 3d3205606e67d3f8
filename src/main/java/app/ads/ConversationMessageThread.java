/*
 * Thread that removes the given addresses from a conversation in the contact database, keeping
 * that work off the calling thread.
 */
package app.ads;

import com.galvidex.sideline.activities.Conversation;

import java.util.List;

public class ConversationMessageThread extends Thread {

    final Conversation conversation;

    final long conversationId;

    final long contactId;

    /**
     * Raw list passed unchanged to the database call.
     */
    final List addresses;

    public ConversationMessageThread(Conversation conversation, long conversationId, long contactId, List addresses){
        super();
        this.conversation = conversation;
        this.conversationId = conversationId;
        this.contactId = contactId;
        this.addresses = addresses;
    }

    @Override
    public void run(){

        // Validate contents
        if (conversationId > 0 && contactId > 0){

            // Runs only when both ids are positive; a zero or negative id makes the thread end
            // without touching the database.
            ContactDatabase.removeAddressFromThread(conversationId, contactId, addresses);

        }

    }

}
