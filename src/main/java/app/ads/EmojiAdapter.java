/*
 * Shows each Emoji as text in a grid cell and reports a tapped cell's Emoji to the listener set
 * through setListener. Every bind attaches a fresh EmojiClickListener holding this adapter and the
 * position, and that listener calls back into the listener field when the cell is tapped.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvidex.sideline.R;

import java.util.List;

class EmojiAdapter extends ArrayAdapter<Emoji> {

    /**
     * EmojiClickListener reads this without a null check, so it must be set before any cell is
     * tapped.
     */
    OnResultListener listener;

    public EmojiAdapter(Context context, Emoji[] emojis) {
        super(context, R.layout.emojicon_item, emojis);
    }

    /**
     * This overload keeps the caller's list as its backing data, so later changes to that list
     * appear after notifyDataSetChanged.
     */
    public EmojiAdapter(Context context, List<Emoji> emojis) {
        super(context, R.layout.emojicon_item, emojis);
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = View.inflate(getContext(), R.layout.emojicon_item, null);
            holder = new ViewHolder();
            holder.emojiView = (TextView) v.findViewById(R.id.emojicon_icon);
            v.setTag(holder);
        }

        Emoji emoji = getItem(position);
        // A recycled view takes its holder from the tag that was set when the view was first
        // inflated.
        holder = (ViewHolder) v.getTag();
        holder.emojiView.setText(emoji.getEmoji());
        holder.emojiView.setOnClickListener(new EmojiClickListener(this, position));
        return v;
    }

    class ViewHolder {
        TextView emojiView;
    }
}
