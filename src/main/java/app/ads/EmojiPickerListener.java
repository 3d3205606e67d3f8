package app.ads;

import android.content.Context;

/**
 * Callback used to communicate an {@link Emoji} was retrieved.
 */
public interface EmojiPickerListener {

    /**
     * When called from GridSelectionForwarder, context is the grid view's context.
     */
    void onEmojiPicked(Context context, Emoji emoji);

}
