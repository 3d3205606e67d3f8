/*
 * Call row for received calls, supplying the received layout and the received label that the call
 * base class puts into its summary text.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;

import com.galvidex.sideline.R;

public class ConversationCallReceivedItemView extends AbstractConversationCallItemView {

    public ConversationCallReceivedItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_call_item_received;
    }

    @Override
    protected int getLabelResId() {
        return R.string.received;
    }
}
