/*
 * Row for system messages inside group messaging, showing a single text view. It extends the
 * animated-timestamp base but overrides every timestamp and animation hook as a no-op, so no fade
 * animation is loaded and timestampView is never assigned.
 */
package com.galvidex.sideline.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.galvidex.sideline.R;

/**
 * A conversation item designed for system messages occurring while inside group messaging.
 *
 */
public class ConversationGroupSystemMessageView extends AbstractConversationItemAnimatedTimestamp {

    private TextView systemMessageView;

    public ConversationGroupSystemMessageView(Context context) {
        this(context, null);
    }

    public ConversationGroupSystemMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Registers the text for the context menu once at construction, so the context must be an
     * Activity.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        systemMessageView = (TextView) findViewById(R.id.conversation_group_system_message_text);
        ((Activity) getContext()).registerForContextMenu(systemMessageView);
    }

    public void setTextViewTag(Integer tag) {
        systemMessageView.setTag(tag);
    }

    /**
     * Not abstract in the base class; called from the constructor to pick the layout, so it must
     * not depend on fields of this class.
     */
    protected int getLayoutResId() {
        return R.layout.conversation_group_system_message_item;
    }

    public void setMessageText(CharSequence messageText) {
        systemMessageView.setText(messageText);
    }

    // System messages have no timestamp, so the timestamp handling is disabled.
    @Override
    protected void updateTimestampVisibility() {

    }

    @Override
    public void resetTimestampFade() {

    }

    @Override
    public void setTimestampVisibilityByScrollingState(boolean scrolling) {

    }

    @Override
    protected void initAnimation() {

    }

}
