/*
 * Call row for dialed calls, supplying the dialed layout and the dialed label that the call base
 * class puts into its summary text.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;

import com.galvidex.sideline.R;

public class ConversationCallDialedItemView extends AbstractConversationCallItemView {

    public ConversationCallDialedItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_call_item_dialed;
    }

    @Override
    protected int getLabelResId() {
        return R.string.dialed;
    }
}
