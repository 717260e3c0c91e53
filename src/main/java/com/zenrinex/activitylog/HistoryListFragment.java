/*
 * Shows every stored status as a two-line row: the label name on top and the start time below.
 * loadStatuses copies the rows from a DatabaseManager cursor into a list, builds a name map from
 * getStatusLabels, and installs a fresh StatusAdapter. A tap opens HistoryActivity for that
 * status. The context menu exports or deletes one status, and the options menu deletes them all.
 * Each delete calls loadStatuses again, so the rows and the name map are always rebuilt together
 * from the same read.
 */
package com.zenrinex.activitylog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrinex.activitylog.model.Status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the statuses, newest first, with their label names and start times. A tap opens one, a
 * long-press exports or deletes it, and the menu deletes them all.
 */
public class HistoryListFragment extends SherlockListFragment {

    /**
     * Maps the first value of each pair from getStatusLabels to its second. It is replaced, not
     * updated, on every loadStatuses call, so it never keeps names from before a delete.
     */
    private Map<Long, String> mLabelNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.history);
        // Loading here is enough because the list fragment keeps the adapter until its ListView
        // exists and then binds it.
        loadStatuses();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // registerForContextMenu needs the ListView, which exists only once the fragment's view is
        // built, so this cannot move into onCreate.
        registerForContextMenu(getListView());
    }

    private void loadStatuses() {
        List<Status> statuses = new ArrayList<Status>();
        // On an empty table isAfterLast is already true after moveToFirst, so the loop adds
        // nothing and the screen shows an empty list.
        DatabaseHelper.StatusCursor cursor = DatabaseManager.get(getActivity()).queryAllStatus();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            statuses.add(cursor.getStatus());
            cursor.moveToNext();
        }
        // The rows were copied into Status objects, so the cursor can be closed before the adapter
        // ever reads them.
        cursor.close();

        mLabelNames = new HashMap<Long, String>();
        for (Pair<Long, String> statusLabel : DatabaseManager.get(getActivity()).getStatusLabels()) {
            mLabelNames.put(statusLabel.first, statusLabel.second);
        }

        // A new adapter replaces the old one rather than editing its list, so a reload also
        // refreshes what getView reads from the name map.
        setListAdapter(new StatusAdapter(statuses));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.history_list_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_delete_all:
                DatabaseManager.get(getActivity()).deleteAllStatus();
                // After the database is emptied the reload gives an empty list; without it the
                // deleted rows would stay on screen.
                loadStatuses();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), HistoryActivity.class);
        // The database id of the status is sent, not the list position, because the detail screen
        // looks the status up by that id.
        i.putExtra(HistoryActivity.EXTRA_STATUS_ID, ((Status) getListAdapter().getItem(position)).getId());
        startActivity(i);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.history_list_item_context, menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // ArrayAdapter's item ids are just positions, so the status is fetched from the adapter by
        // position to get its real database id.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        long statusId = ((Status) getListAdapter().getItem(position)).getId();

        switch (item.getItemId()) {
            case R.id.menu_item_export:
                boolean exported = DatabaseManager.get(getActivity()).exportToFile(statusId);
                // exportToFile reports success as a boolean, and the toast shows either the done
                // or the failed message.
                Toast.makeText(getActivity(), exported ? R.string.export_done : R.string.export_failed,
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.menu_item_delete_status:
                DatabaseManager.get(getActivity()).deleteStatus(statusId);
                // The list is rebuilt after a delete, so a later long-press position still points
                // at the right status.
                loadStatuses();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private class StatusAdapter extends ArrayAdapter<Status> {

        public StatusAdapter(List<Status> statuses) {
            // The resource id is 0 because getView inflates its own two-line layout and never uses
            // the adapter's.
            super(getActivity(), 0, statuses);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as it is, and only its two texts are rewritten below.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        android.R.layout.simple_list_item_2, parent, false);
            }
            // The second line formats the start time, in milliseconds, with the default date-time
            // style; a start of 3000 shows as that instant in the device's locale.
            Status status = getItem(position);

            // A status whose label was deleted has no name to show.
            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(mLabelNames.get(status.getId()));
            ((TextView) convertView.findViewById(android.R.id.text2))
                    .setText(SimpleDateFormat.getDateTimeInstance().format(status.getStartTime()));

            return convertView;
        }
    }
}
