/*
 * Lists stored ad history records in a ListView and lets the user email any record. onCreate sets
 * up a cursor adapter with no data, then starts loader 9. HistoryCursorLoader queries
 * AdHistoryDatabase in the background, and onLoadFinished swaps the returned cursor into the
 * adapter. Rows read cursor columns by index: 1 provider, 2 type, 3 time in milliseconds, 4
 * capture path, 5 URL and 6 response. Capture bitmaps are kept in a map keyed by path that
 * BitmapLoadTask also receives.
 */
package com.galvidex.adlib.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.ads.AdHistoryDatabase;
import app.ads.AppLogger;
import app.ads.AppResources;
import ads.AsyncCursorLoader;
import android.support.v4.content.Loader;
import app.ads.BitmapLoadTask;
import app.ads.BuildFlags;
import ads.CursorAdapterBase;
import app.ads.DbUtils;
import app.ads.Assertions;

public class AdHistoryActivity extends FragmentActivity {

    private HistoryAdapter historyAdapter;
    private HistoryLoaderCallbacks loaderCallbacks = new HistoryLoaderCallbacks();
    private ListView listView;
    /**
     * Maps a capture path to its bitmap; bindView reads it, and the same map is passed to each
     * BitmapLoadTask.
     */
    private Map<String, Bitmap> imageCache;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.ad_history_view);
        initList();
        loadHistory(false);
        imageCache = new HashMap<String, Bitmap>();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the loader's cursor as the activity ends.
        historyAdapter.changeCursor(null);
    }

    private void initList() {
        // Starts with no cursor, so the list is empty until the loader delivers one.
        historyAdapter = new HistoryAdapter(this, null);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setAdapter(historyAdapter);
    }

    /**
     * With false, initLoader reuses an existing loader 9 and its data; with true, restartLoader
     * drops it and queries again.
     */
    private void loadHistory(boolean restart) {
        if (!restart) {
            getSupportLoaderManager().initLoader(9, null, loaderCallbacks);
        }
        else {
            getSupportLoaderManager().restartLoader(9, null, loaderCallbacks);
        }
    }

    class HistoryAdapter extends CursorAdapterBase {

        public HistoryAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(AppResources.LayoutRes.ad_history_item, parent, false);
            // The holder keeps the child views so bindView needs no findViewById on recycled rows.
            ViewHolder holder = new ViewHolder();
            holder.capture = (ImageView) v.findViewById(AppResources.IdRes.ad_capture);
            holder.providerView = (TextView) v.findViewById(AppResources.IdRes.ad_provider);
            holder.typeView = (TextView) v.findViewById(AppResources.IdRes.ad_type);
            holder.dateView = (TextView) v.findViewById(AppResources.IdRes.ad_date);
            v.setTag(holder);
            return v;
        }

        @Override public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.providerView.setText(cursor.getString(1));
            // "hh" is a 12-hour clock with no AM/PM marker; for example, 14:05:09 shows as
            // 02:05:09.
            holder.dateView.setText(String.valueOf(DateFormat.format("MM/dd/yyyy hh:mm:ss", new Date(cursor.getLong(3)))));
            holder.typeView.setText(cursor.getString(2));
            String path = cursor.getString(4);
            // Cleared first so a recycled row does not show the previous row's image while the new
            // one loads.
            holder.capture.setImageDrawable(null);
            // Use the cached capture if present, otherwise load it in the background
            if (imageCache.keySet().contains(path)) {
                holder.capture.setImageBitmap(imageCache.get(path));
            }
            else if (path != null) {
                new BitmapLoadTask(path, holder.capture, AdHistoryActivity.this, imageCache).execute();
            }
        }

        class ViewHolder {
            ImageView capture;
            TextView providerView;
            TextView typeView;
            TextView dateView;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns its cursor already moved to the clicked row.
            Cursor c = (Cursor) parent.getItemAtPosition(position);
            Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The rfc822 type makes the chooser offer mail apps.
            i.setType("message/rfc822");
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // A capture is attached only when column 4 is non-empty, and its file is resolved
            // inside the external cache directory.
            if (!TextUtils.isEmpty(c.getString(4))) {
                uris.add(Uri.fromFile(new File(getExternalCacheDir(), c.getString(4))));
            }
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            i.putExtra(Intent.EXTRA_SUBJECT, c.getString(1) + " " + DateFormat.format("MM/dd/yyyy hh:mm:ss",
                    new Date(c.getLong(3))) + " " + c.getString(2));
            i.putExtra(Intent.EXTRA_TEXT, "Url: \n" + c.getString(5) + "\n\nResponse: \n" + c.getString(6));
            startActivity(Intent.createChooser(i, "Send mail..."));
        }
    }

    /**
     * Builds loader 9, records its start time, and passes its cursor to the adapter or clears it
     * on reset.
     */
    class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private long loadStartTime;

        private HistoryLoaderCallbacks() {}

        /**
         * Only id 9 is supported; any other id fails the assertion and returns null.
         */
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 9:
                    AppLogger.getInstance().logBasic(AppLogger.LogArea.BASIC, "AdHistoryActivity: started loading...");
                    // Read by deliverCursor to log how long the load took.
                    loadStartTime = System.currentTimeMillis();
                    return new HistoryCursorLoader(AdHistoryActivity.this);
                default:
                    boolean debug = BuildFlags.debug;
                    Assertions.check(false, "invalid loader id: " + id);
                    return null;
            }
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor data) {
            AppLogger.getInstance().logBasic(AppLogger.LogArea.BASIC,
                    "AdHistoryActivity: finished loading after: " + (System.currentTimeMillis() - loadStartTime)
                            + " ms. ItemCount: "
                            + data.getCount());
            historyAdapter.changeCursor(data);
            historyAdapter.notifyDataSetChanged();
        }

        @Override public void onLoadFinished(Loader loader, Object loadedData) {
            deliverCursor(loader, (Cursor) loadedData);
        }

        /**
         * On reset the adapter drops its cursor and marks its data invalid, so the list stops
         * reading the old rows.
         */
        @Override public void onLoaderReset(Loader loader) {
            AppLogger.getInstance().logBasic(AppLogger.LogArea.BASIC, "AdHistoryActivity: loader reset, changing cursor to null");
            historyAdapter.changeCursor(null);
            historyAdapter.notifyDataSetInvalidated();
        }
    }

    public static class HistoryCursorLoader extends AsyncCursorLoader {
        @Override public Object loadResult() {
            return loadInBackground();
        }

        public HistoryCursorLoader(Context context) {
            super(context);
        }

        /**
         * acquire comes before the query, and the release sits in finally so it runs even if the
         * query throws.
         */
        @Override public Cursor loadInBackground() {
            AdHistoryDatabase adHistory = AdHistoryDatabase.getInstance(getContext());
            try {
                adHistory.acquire();
                return adHistory.queryAll();
            }
            finally {
                DbUtils.releaseSession(adHistory);
            }
        }
    }
}
