/*
 * Picture row for incoming pictures, supplying only the incoming picture layout to the shared
 * picture base class.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;

import com.galvidex.sideline.R;

public class ConversationPictureIncomingItemView extends AbstractConversationPictureItemView {

    public ConversationPictureIncomingItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_item_picture_layout_incoming;
    }
}
