/*
 * Base for text message rows: the constructor inflates the subclass layout and finds the timestamp
 * and message views, and bindMessage fills them, makes links clickable and applies the timestamp
 * state.
 */
package com.galvidex.sideline.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.galvidex.sideline.R;

import app.ads.UrlClickHandler;

/**
 * Represents a parent abstract ui component which consists of single conversation item.
 *
 */
public abstract class AbstractConversationMessageItemView extends AbstractConversationItemAnimatedTimestamp {

    private TextView messageView;

    protected boolean incoming;

    /**
     * initViews runs inside this(context, null), so incoming is still false while the views are
     * built and is only set afterwards.
     */
    public AbstractConversationMessageItemView(Context context, boolean incoming) {
        this(context, null);
        this.incoming = incoming;
    }

    public AbstractConversationMessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        timestampView = (TextView) findViewById(R.id.conversation_item_timestamp);
        messageView = (TextView) findViewById(R.id.conversation_message_text);
    }

    public void setTextViewTag(Integer tag) {
        messageView.setTag(tag);
    }

    /**
     * Requires an Activity context, since the cast throws otherwise. The same UrlClickHandler
     * instance serves as both movement method and long-click listener for the text.
     */
    public void bindMessage(CharSequence messageText, String timestamp) {
        ((Activity) getContext()).registerForContextMenu(messageView);
        messageView.setText(messageText);
        messageView.setMovementMethod(UrlClickHandler.getInstance());
        messageView.setOnLongClickListener(UrlClickHandler.getInstance());
        timestampView.setText(timestamp);
        updateTimestampVisibility();
    }

    protected abstract int getLayoutResId();

}
