/*
 * Builds a conversation row for a phone call: the constructor inflates the subclass's layout and
 * finds the call row, timestamp, number and duration views, and setCallDetails later fills them
 * and applies the inherited timestamp state. Subclasses supply only the layout and the call-type
 * label that goes into the summary text.
 */
package com.galvidex.sideline.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.sideline.R;

import app.ads.PhoneUtils;

/**
 * Represents a parent abstract ui component which consists of single conversation item.
 *
 */
public abstract class AbstractConversationCallItemView extends AbstractConversationItemAnimatedTimestamp {

    private TextView phoneNumberView, durationView;
    private LinearLayout mCallLayout;

    public AbstractConversationCallItemView(Context context) {
        this(context, null);
    }

    public AbstractConversationCallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from the constructor, before any subclass constructor body, so getLayoutResId must
     * return a constant that needs no subclass fields.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        mCallLayout = (LinearLayout) findViewById(R.id.ll_conversation_call_item);
        timestampView = (TextView) findViewById(R.id.conversation_item_timestamp);
        phoneNumberView = (TextView) findViewById(R.id.tv_item_phone_number);
        durationView = (TextView) findViewById(R.id.tv_item_duration);
    }

    /**
     * The context must be an Activity or the cast throws. A count of exactly 1 uses the
     * single-call string; any other count, including 0, uses the many-calls string with the count
     * first, so 3 calls formats call_item_many with 3, the label and the formatted number.
     */
    public void setCallDetails(String phoneNumber, String timestamp, long duration, int numOfCalls) {
        ((Activity) getContext()).registerForContextMenu(mCallLayout);
        String labelResource = getContext().getString(getLabelResId());

        if (numOfCalls == 1) {
            phoneNumberView.setText(
                    getContext().getString(R.string.call_item_one, labelResource,
                    PhoneUtils.format(phoneNumber, false))
            );
        } else {
            phoneNumberView.setText(
                    getContext().getString(R.string.call_item_many, numOfCalls,
                    labelResource, PhoneUtils.format(phoneNumber, false))
            );
        }

        durationView.setText(PhoneUtils.formatDuration(getContext(), duration, R.string.duration_format));
        timestampView.setText(timestamp);
        updateTimestampVisibility();
    }

    protected abstract int getLayoutResId();

    protected abstract int getLabelResId();

    /**
     * Tags the call row, the same view registered for the context menu, with the item's position.
     */
    public void setCallLayoutTag(Integer position) {
        mCallLayout.setTag(position);
    }
}
