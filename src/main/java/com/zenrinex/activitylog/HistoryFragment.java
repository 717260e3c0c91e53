/*
 * Shows one stored status: its label name, its start and end times, and a table of reading counts
 * per sensor. onCreate reads the status id that newInstance put in the arguments, then loads that
 * status and every label through DatabaseManager. onCreateView fills the header views and starts
 * LoadData, which runs the count query off the main thread behind a progress dialog and adds table
 * rows when it finishes. The dialog field is shared by the task and onDestroyView, which closes it
 * if the view goes away first.
 */
package com.zenrinex.activitylog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.zenrinex.activitylog.model.Label;
import com.zenrinex.activitylog.model.Status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends SherlockFragment {
    /**
     * Key under which newInstance stores the status id and onCreate reads it back.
     */
    private static final String ARG_STATUS_ID = "statusId";

    private Status mStatus;
    private View mView;
    /**
     * Each pair holds a sensor name and its reading count for this status. It is written in the
     * background and read in onPostExecute, and stays null if the first query throws.
     */
    private List<Pair<String, Long>> mSensorReadingCount;
    private ArrayList<Label> mLabels;
    /**
     * Created in onPreExecute, and may still be showing when the view is destroyed.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Keeping the id in the arguments lets it survive when the framework recreates the fragment.
     */
    public static HistoryFragment newInstance(long statusId) {
        Bundle args = new Bundle();
        args.putLong(ARG_STATUS_ID, statusId);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected would not receive the Up item.
        setHasOptionsMenu(true);
        // Falls back to -1 when no id was supplied.
        long statusId = getArguments().getLong(ARG_STATUS_ID, -1);
        mStatus = DatabaseManager.get(getActivity()).getStatus(statusId);
        mLabels = DatabaseManager.get(getActivity()).getLabels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View v = inflater.inflate(R.layout.fragment_history, parent, false);
        mView = v;

        TextView textViewLabel = (TextView) v.findViewById(R.id.textViewLabel);
        TextView textViewStartDate = (TextView) v.findViewById(R.id.textViewStartDate);
        TextView textViewEndDate = (TextView) v.findViewById(R.id.textViewEndDate);

        // An empty string is shown when no loaded label matches the id.
        textViewLabel.setText(getLabelName(mStatus.getLabelId()));
        textViewStartDate.setText(SimpleDateFormat.getDateTimeInstance().format(mStatus.getStartTime()));
        // An end time of -1 means the status has not finished yet
        String endDate = "Unfinished";
        if (mStatus.getEndTime() != -1) {
            endDate = SimpleDateFormat.getDateTimeInstance().format(mStatus.getEndTime());
        }
        textViewEndDate.setText(endDate);

        // Runs on every view creation, so each new view gets its own progress dialog and table
        // rows.
        new LoadData().execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog that is still showing when the view is torn down before loading ends.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The parent activity is named explicitly for Up navigation.
                Intent i = new Intent(getActivity(), HistoryListActivity.class);
                NavUtils.navigateUpTo(getActivity(), i);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Searches the labels loaded in onCreate in order and returns the first match for a repeated
     * id, or "" if none matches.
     */
    private String getLabelName(long labelId) {
        String result = "";
        for (Label label : mLabels) {
            if (label.getId() == labelId) {
                result = label.getName();
                break;
            }
        }
        return result;
    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(getActivity());
            // The back key cannot dismiss the dialog while readings load.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Intent i = new Intent(getActivity(), HistoryListActivity.class);
                    NavUtils.navigateUpTo(getActivity(), i);
                }
            });
            mProgressDialog.setTitle("Loading sensor readings");
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If any exception is thrown, mSensorReadingCount keeps its previous value, so the
                // table may get no rows.
                mSensorReadingCount = DatabaseManager.get(getActivity()).getStatusSensorReadingCount(mStatus.getId());
            } catch (Exception e) {}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is closed before the early return so it never stays on screen.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // A fragment left while loading has no activity to build the table with.
            if (isCancelled() || getActivity() == null) {
                return;
            }
            TableLayout tableLayout = (TableLayout) mView.findViewById(R.id.tableLayoutSensorReadingCount);
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Width 0 with weight 1 splits each row evenly between its two cells.
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT);
            rowParams.weight = 1;

            if (mSensorReadingCount != null) {
                // Adds one row per pair in list order. For example, a pair with a sensor name and
                // 120 gives the name on the left and 120 right-aligned.
                for (Pair<String, Long> sensorCount : mSensorReadingCount) {
                    TableRow tableRow = new TableRow(getActivity());
                    tableRow.setLayoutParams(tableParams);
                    tableRow.setPadding(5, 5, 5, 5);
                    TextView textViewSensorName = new TextView(getActivity());
                    textViewSensorName.setLayoutParams(rowParams);
                    textViewSensorName.setPadding(0, 0, 20, 0);
                    textViewSensorName.setText(sensorCount.first);
                    TextView textViewReadingCount = new TextView(getActivity());
                    textViewReadingCount.setLayoutParams(rowParams);
                    textViewReadingCount.setText(String.valueOf(sensorCount.second));
                    textViewReadingCount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    tableRow.addView(textViewSensorName);
                    tableRow.addView(textViewReadingCount);
                    tableLayout.addView(tableRow);
                }
            }
        }
    }
}
