/*
 * Reacts to the end of a picture load in a conversation item. Once loading finishes, whether it
 * succeeded or not, it registers the item's picture layout for the activity's context menu and
 * attaches the click listener. After a failed load it also asks the item's scroll handler to
 * scroll, if that handler can scroll.
 */
package app.ads;

import android.app.Activity;
import android.view.View;

import com.galvidex.sideline.ui.conversation.AbstractConversationPictureItemView;
import com.galvidex.sideline.volley.PingerNetworkImageView;

public class ConversationPictureListener implements PingerNetworkImageView.ImageLoadListener {
    final AbstractConversationPictureItemView itemView;
    final View.OnClickListener clickListener;

    public ConversationPictureListener(AbstractConversationPictureItemView itemView, View.OnClickListener clickListener) {
        this.itemView = itemView;
        this.clickListener = clickListener;
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished(boolean success) {
        ((Activity) itemView.getContext()).registerForContextMenu(AbstractConversationPictureItemView.getPictureLayout(itemView));
        AbstractConversationPictureItemView.getPictureLayout(itemView).setOnClickListener(clickListener);
        // A null scroll handler, or one that reports it cannot scroll, skips onScroll.
        if (!success && AbstractConversationPictureItemView.getScrollHandler(itemView) != null && AbstractConversationPictureItemView.getScrollHandler(itemView).canScroll()) {
            AbstractConversationPictureItemView.getScrollHandler(itemView).onScroll();
        }
    }
}
