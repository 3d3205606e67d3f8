/*
 * Picture row for outgoing pictures with not-sent and read status icons next to the picture.
 * setMediaObject resets both icons to hidden and gives them the picture's click listener, and
 * setMessageStatusItemsVisibility then shows whichever apply.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.sideline.R;

public class ConversationPictureOutgoingItemView extends AbstractConversationPictureItemView {

    private ImageView notSentView, readView;

    public ConversationPictureOutgoingItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        notSentView = (ImageView) findViewById(R.id.iv_media_not_sent);
        readView = (ImageView) findViewById(R.id.iv_media_message_read);
    }

    @Override
    public void setMediaObject(String pictureUri, String timestamp, OnClickListener onClickListener) {
        super.setMediaObject(pictureUri, timestamp, onClickListener);
        notSentView.setVisibility(View.GONE);
        readView.setVisibility(View.GONE);
        notSentView.setOnClickListener(onClickListener);
        readView.setOnClickListener(onClickListener);
    }

    /**
     * Adds the tag to the not-sent icon as well; the read icon is not tagged.
     */
    @Override
    public void setPictureViewsTag(Integer tag) {
        super.setPictureViewsTag(tag);
        notSentView.setTag(tag);
    }

    /**
     * Only ever shows icons; a false argument leaves that icon as it was, so call this after
     * setMediaObject has hidden both.
     */
    public void setMessageStatusItemsVisibility(boolean showNotSentView, boolean showReadView) {
        if (showNotSentView)
            notSentView.setVisibility(View.VISIBLE);
        if (showReadView)
            readView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.conversation_item_picture_layout_outgoing;
    }
}
