/*
 * Shows the restrictions with a count for each entry, loaded in the background through a cursor
 * loader, and offers buttons to clear them all or export them. Tapping a row opens LogsActivity
 * for that restriction. Loaded cursors reach the list through RestrictionsLoaderCallbacks, which
 * swaps them into the shared RestrictionsAdapter. Clearing the store restarts the same loader so
 * the list is reloaded.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galvidex.background.activities.LogsActivity;

public class RestrictedWsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button clearAllButton;
    private Button saveToFileButton;
    private RestrictionsAdapter adapter;
    private RestrictionsLoaderCallbacks loaderCallbacks;
    private ListView listView;

    public RestrictedWsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.LayoutIds.restricted_ws_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter starts with no cursor and stays empty until the loader delivers one.
        adapter = new RestrictionsAdapter(getActivity(), null);
        // Views are looked up in the activity rather than in the fragment's own view, so by this
        // point the activity must hold views with these ids.
        listView = (ListView) getActivity().findViewById(AppResourceIds.ViewIds.ws_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        clearAllButton = (Button) getActivity().findViewById(AppResourceIds.ViewIds.clear_all);
        clearAllButton.setOnClickListener(this);
        saveToFileButton = (Button) getActivity().findViewById(AppResourceIds.ViewIds.save_to_file);
        saveToFileButton.setOnClickListener(this);

        loaderCallbacks = new RestrictionsLoaderCallbacks();
        // This is loader id 10 on the activity's loader manager, and restartLoader in onClick uses
        // the same id to replace this load.
        getActivity().getSupportLoaderManager().initLoader(10, null, loaderCallbacks);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResourceIds.ViewIds.clear_all) {
            Context context = getActivity().getApplicationContext();
            BackgroundRestrictionStore.clearRestrictions(context);
            // Restarting after clearing runs a fresh query, so the list drops the deleted rows
            // instead of showing the old cursor.
            getActivity().getSupportLoaderManager().restartLoader(10, null, loaderCallbacks);
        } else if (v.getId() == AppResourceIds.ViewIds.save_to_file) {
            ExportRestrictionsTask task = new ExportRestrictionsTask(getActivity());
            task.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter returns its cursor moved to the tapped position, so the columns read next
        // belong to that row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        int restrictionId = cursor.getInt(cursor.getColumnIndex("restriction_identifier"));
        String restrictionName = cursor.getString(cursor.getColumnIndex("restriction_name"));
        Intent intent = new Intent(getActivity(), LogsActivity.class);
        intent.putExtra("extra_restriction_id", restrictionId);
        intent.putExtra("extra_restriction_name", restrictionName);
        startActivity(intent);
    }


    public class RestrictionsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            updateCursor(loader, (Cursor) data);
        }

        protected RestrictionsLoaderCallbacks() {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new AllRestrictionsCursorLoader(getActivity());
        }

        public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
            // changeCursor also closes the previous cursor, so the old result must not be used
            // after this.
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Dropping the cursor on reset leaves the list empty and stops the adapter from
            // holding on to the loader's data.
            adapter.changeCursor(null);
            adapter.notifyDataSetInvalidated();
        }


    }

}
