/*
 * An emoji grid whose cells come from the shared RecentEmojiStore instead of the array passed in.
 * The superclass constructor builds the grid with an adapter over that array, and this constructor
 * then replaces it with an adapter over the store. onEmojiPicked pushes a picked Emoji into the
 * store and refreshes that adapter.
 */
package app.ads;

import android.content.Context;
import android.widget.GridView;

import com.galvidex.sideline.R;

public class RecentEmojiPicker extends EmojiGridView implements EmojiPickerListener {

    EmojiAdapter adapter;

    public RecentEmojiPicker(Context context, Emoji[] emojis, EmojiPickerListener listener, OnResultListener onResultListener) {

        super(context, emojis, listener, onResultListener);

        RecentEmojiStore store = RecentEmojiStore.getInstance(view.getContext());

        adapter = new EmojiAdapter(view.getContext(), store);
        adapter.setListener(new PickerSelectionForwarder(this, onResultListener));

        GridView gridView = (GridView)view.findViewById(R.id.Emoji_GridView);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onEmojiPicked(Context context, Emoji emoji) {

        RecentEmojiStore store = RecentEmojiStore.getInstance(context);
        store.push(emoji);

        // The adapter stays null until the constructor has run past the superclass constructor.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
