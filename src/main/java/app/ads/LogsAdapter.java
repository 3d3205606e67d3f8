/*
 * Binds a cursor of log rows to list items, showing each row's restriction metadata text and its
 * timestamp as day-month-year hours:minutes. newView inflates a row and caches its two text views
 * in a holder tag, and bindView reuses that holder for each cursor position.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsAdapter extends CursorAdapter {

    public LogsAdapter(Context context, Cursor c) {
        // Passing false turns off automatic requery, so fresh data comes only from a new cursor
        // supplied to the adapter.
        super(context, c, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LogViewHolder holder = (LogViewHolder) view.getTag();
        String content = cursor.getString(cursor.getColumnIndex("restriction_meta_data"));

        holder.dataView.setText(content);
        long timestamp = cursor.getLong(cursor.getColumnIndex("restriction_timestamp"));
        // The timestamp column is read as milliseconds since the epoch and formatted on a 24-hour
        // clock in the device's default time zone.
        Date date = new Date(timestamp);
        SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String dateText = df2.format(date);
        holder.timeView.setText(dateText);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LogViewHolder viewHolder = new LogViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rowView = inflater.inflate(AppResourceIds.LayoutIds.log_item, null);
        viewHolder.dataView = (TextView) rowView.findViewById(AppResourceIds.ViewIds.log_data);
        viewHolder.timeView = (TextView) rowView.findViewById(AppResourceIds.ViewIds.log_time);
        rowView.setTag(viewHolder);
        return rowView;
    }

    static class LogViewHolder {
        private TextView dataView;
        private TextView timeView;
    }
}
