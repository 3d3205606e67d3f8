/*
 * Text message row for incoming messages, supplying only the incoming layout; the incoming flag is
 * passed through to the base class.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;

import com.galvidex.sideline.R;

public class ConversationMessageIncomingItemView extends AbstractConversationMessageItemView {

    public ConversationMessageIncomingItemView(Context context, boolean incoming) {
        super(context, incoming);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_message_item_incoming;
    }
}
