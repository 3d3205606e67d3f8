/*
 * Text message row for outgoing messages that adds not-sent and read status icons to the base
 * layout. Binding a message hides both icons, so callers show them afterwards through the
 * visibility setters.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.sideline.R;

public class ConversationMessageOutgoingItemView extends AbstractConversationMessageItemView {

    private ImageView notSentView, readView;

    public ConversationMessageOutgoingItemView(Context context, boolean incoming) {
        super(context, incoming);
    }

    @Override
    protected void initViews() {
        super.initViews();
        notSentView = (ImageView) findViewById(R.id.iv_message_not_sent);
        readView = (ImageView) findViewById(R.id.iv_message_read);
    }

    @Override
    public void bindMessage(CharSequence messageText, String timestamp) {
        super.bindMessage(messageText, timestamp);
        notSentView.setVisibility(View.GONE);
        readView.setVisibility(View.GONE);
    }

    public void setNotSentViewVisibility(int visibility) {
        notSentView.setVisibility(visibility);
    }

    public void setReadViewVisibility(int visibility) {
        readView.setVisibility(visibility);
    }

    public void setClickListener(OnClickListener oclOutgoingBubbleClickListener) {
        readView.setOnClickListener(oclOutgoingBubbleClickListener);
        notSentView.setOnClickListener(oclOutgoingBubbleClickListener);
    }

    /**
     * Only the not-sent icon is tagged; the read icon gets no tag here.
     */
    public void setNotSentViewTag(Integer tag) {
        notSentView.setTag(tag);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_message_item_outgoing;
    }
}
