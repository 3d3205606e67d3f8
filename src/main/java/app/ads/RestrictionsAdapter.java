/*
 * Binds restriction rows to list items showing each name with its count beside it in parentheses.
 * newView inflates each row once and caches both text views in a holder tag, which bindView reads
 * back for each cursor position.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RestrictionsAdapter extends CursorAdapter {

    public RestrictionsAdapter(Context context, Cursor c) {
        // Automatic requery is off; RestrictedWsFragment swaps in new cursors from its loader
        // instead.
        super(context, c, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RestrictionViewHolder holder = (RestrictionViewHolder) view.getTag();
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("restriction_name")));
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        // The cursor must provide a count column alongside restriction_name; a count of 3 is shown
        // as (3).
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        builder.append(count);
        builder.append(")");
        holder.countView.setText(builder.toString());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        RestrictionViewHolder viewHolder = new RestrictionViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(AppResourceIds.LayoutIds.restriction_item_layout, null);
        viewHolder.nameView = (TextView) rowView.findViewById(AppResourceIds.ViewIds.name);
        viewHolder.countView = (TextView) rowView.findViewById(AppResourceIds.ViewIds.count);
        rowView.setTag(viewHolder);
        return rowView;
    }

    static class RestrictionViewHolder {
        private TextView nameView;
        private TextView countView;
    }
}
