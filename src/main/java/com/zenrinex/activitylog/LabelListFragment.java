/*
 * Shows the labels from a DatabaseManager cursor through a SimpleCursorAdapter, with one name per
 * row. Adding a label or tapping one starts LabelActivity for a result. A long-press deletes the
 * label and its sensor links. Every change ends in reloadLabels, which swaps in a new cursor, so
 * the list shows the database as it is after each edit.
 */
package com.zenrinex.activitylog;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Lists the labels by name. A tap edits a label, a long-press offers to delete it, and the menu
 * adds a new one.
 */
public class LabelListFragment extends SherlockListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.labels);

        // The cursor's _id column gives each row its label id.
        setListAdapter(new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1,
                DatabaseManager.get(getActivity()).queryLabels(),
                new String[]{DatabaseHelper.COLUMN_LABEL_NAME},
                new int[]{android.R.id.text1}, 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Context menus need the ListView, which only exists once the view is built.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.label_list_options, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_new_label:
                Intent i = new Intent(getActivity(), LabelActivity.class);
                // No label id extra is sent, and that is how LabelActivity tells a new label from
                // an edit.
                startActivityForResult(i, LabelActivity.REQUEST_NEW_LABEL);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), LabelActivity.class);
        // The row id comes from the cursor's _id column, so it is the label's database id, e.g.
        // the second seeded row gives 2.
        i.putExtra(LabelActivity.EXTRA_LABEL_ID, id);
        startActivityForResult(i, LabelActivity.REQUEST_EDIT_LABEL);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.label_list_item_context, menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.menu_item_delete_label) {
            // Here the menu info's id is used, not its position, because a cursor adapter's ids
            // are already label ids.
            long labelId = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
            // The label row and its sensor links are both removed, so a label id cannot be left
            // with sensors after its label is gone.
            DatabaseManager.get(getActivity()).deleteLabel(labelId);
            DatabaseManager.get(getActivity()).deleteLabelSensors(labelId);
            reloadLabels();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A label may have been added or renamed, whatever the result.
        reloadLabels();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * changeCursor closes the old cursor as it installs the new one. The adapter was built with
     * flags 0 and does not watch the database, so each edit must call this to be seen.
     */
    private void reloadLabels() {
        ((SimpleCursorAdapter) getListAdapter())
                .changeCursor(DatabaseManager.get(getActivity()).queryLabels());
    }
}
