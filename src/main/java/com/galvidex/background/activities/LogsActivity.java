/*
 * Shows the log rows for one restriction in a list. onCreate reads the restriction id and name
 * from the launching intent and labels the screen. It then attaches an adapter that starts with no
 * cursor and starts loader 11. The loader callbacks build a RestrictionCursorLoader for that id
 * and swap each cursor it delivers into the adapter.
 */
package com.galvidex.background.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.AppResourceIds;
import app.ads.LogsAdapter;
import app.ads.RestrictionCursorLoader;

public class LogsActivity extends FragmentActivity {
    private int restrictionId;
    private String restrictionName;

    private ListView listView;
    private LogsLoaderCallbacks loaderCallbacks;
    private LogsAdapter adapter;
    private TextView restrictionLabel;

    @Override
    protected void onCreate( Bundle bundle ) {
        super.onCreate(bundle);
        setContentView(AppResourceIds.LayoutIds.logs_activity);

        listView = (ListView)findViewById(AppResourceIds.ViewIds.logs_listview);

        restrictionLabel = (TextView)findViewById( AppResourceIds.ViewIds.restriction_label );
        // Must run before initLoader, because onCreateLoader reads the restrictionId set here.
        updateRestrictionLabel();
        // Starts with no cursor, so the list stays empty until onLoadFinished swaps one in.
        adapter = new LogsAdapter( this, null );

        listView.setAdapter(adapter);

        loaderCallbacks = new LogsLoaderCallbacks();
        getSupportLoaderManager().initLoader( 11, null, loaderCallbacks );
    }

    private void updateRestrictionLabel(){
        Intent i = getIntent();
        // Defaults to 0 when the extra is missing, which the label check below treats as no id.
        restrictionId = i.getIntExtra( "extra_restriction_id", 0 );
        restrictionName = i.getStringExtra("extra_restriction_name");

        // The name wins over the id. With an empty name and id 7 the label reads "7". With
        // neither, the label keeps its layout text.
        if ( !TextUtils.isEmpty( restrictionName )){
            restrictionLabel.setText( restrictionName );
        }else if ( restrictionId > 0 ){
            restrictionLabel.setText( restrictionId + "" );
        }
    }

    public class LogsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        protected LogsLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished( Loader loader, Object data ) {
            swapCursor( loader, (Cursor) data );
        }

        @Override
        public Loader<Cursor> onCreateLoader( int id, Bundle args ) {
            return new RestrictionCursorLoader( LogsActivity.this, LogsActivity.this.restrictionId );
        }

        public void swapCursor( Loader<Cursor> loader, Cursor cursor ){
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset( Loader loader ) {
            // Drops the cursor on reset so the adapter keeps no reference to the data the loader
            // releases.
            adapter.changeCursor( null );
            adapter.notifyDataSetInvalidated();
        }
    }
}
