/*
 * Call row for missed calls, supplying the missed layout and the missed label that the call base
 * class puts into its summary text.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;

import com.galvidex.sideline.R;

public class ConversationCallMissedItemView extends AbstractConversationCallItemView {

    public ConversationCallMissedItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_call_item_missed;
    }

    @Override
    protected int getLabelResId() {
        return R.string.missed;
    }
}
