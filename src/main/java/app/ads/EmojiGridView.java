package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.galvidex.sideline.R;

import java.util.Arrays;
import java.util.List;

/**
 * Inflates one grid page of emojis. The public view is what the caller adds to its layout.
 */
public class EmojiGridView {

    public View view;
    Emoji[] emojis;
    EmojiPickerListener listener;

    public EmojiGridView(Context context, Emoji[] emojis, EmojiPickerListener listener, final OnResultListener onResultListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.view = inflater.inflate(R.layout.emojicon_grid, null);

        this.setListener(listener);

        final GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);

        // A null array falls back to DefaultEmojis.SMILEYS.
        if (null == emojis) {
            this.emojis = DefaultEmojis.SMILEYS;
        } else {
            // Copies the caller's array, so later changes to that array do not reach the grid.
            List<Emoji> list = Arrays.asList(emojis);
            this.emojis = list.toArray(new Emoji[list.size()]);
        }

        EmojiAdapter adapter = new EmojiAdapter(view.getContext(), this.emojis);
        // A selection goes to onResultListener first, then to the EmojiPickerListener.
        adapter.setListener(new GridSelectionForwarder(this, onResultListener));
        gridView.setAdapter(adapter);
    }

    /**
     * Set the listener to be called when an {@link Emoji} is clicked
     *
     * @param listener Listener to set. this will be called when an {@link Emoji} is clicked.
     */
    private void setListener(EmojiPickerListener listener) {
        this.listener = listener;
    }
}
