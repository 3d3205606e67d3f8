package app.ads;

import android.database.Cursor;

import com.galvidex.sideline.activities.AdvertisementConversation;

public class AdvertisementConversationClickListener implements CallbackHandler.Callback {
    final AdvertisementConversation.Binding conversation;
    final int position;

    public AdvertisementConversationClickListener(AdvertisementConversation.Binding conversation, int position) {
        this.conversation = conversation;
        this.position = position;
    }

    @Override
    public void onTrigger() {
        // Reads the row at the stored position when triggered, so the list must not have shifted
        // since binding.
        AdvertisementConversation.openConversation(conversation.outer, (Cursor) conversation.outer.listView.getItemAtPosition(position));
    }
}
