/*
 * A ListView subclass that adds nothing beyond the two constructors, so it can be created in code
 * or inflated from layout XML.
 */
package com.galvidex.sideline.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a conversation's items.
 */
public class ConversationListView extends ListView {

    public ConversationListView(Context context) {
        super(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
