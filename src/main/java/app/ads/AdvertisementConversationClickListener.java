/*
 * Callback that, when triggered, opens the conversation for one row of the outer screen's list,
 * looked up by the position stored at construction.
 */
package app.ads;

import android.database.Cursor;

import com.galvidex.sideline.activities.BSMConversation;

public class AdvertisementConversationClickListener implements CallbackHandler.Callback {
    final BSMConversation.Binding conversation;
    final int position;

    public AdvertisementConversationClickListener(BSMConversation.Binding conversation, int position) {
        this.conversation = conversation;
        this.position = position;
    }

    @Override
    public void onTrigger() {
        // The row is read at trigger time, so a list that changed since construction yields
        // whatever row now sits there; the item must be a Cursor or the cast throws.
        BSMConversation.openConversation(conversation.outer, (Cursor) conversation.outer.listView.getItemAtPosition(position));
    }
}
