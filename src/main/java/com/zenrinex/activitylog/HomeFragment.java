/*
 * Shows the active status, meaning its label's name and a running hh:mm:ss duration, above a grid
 * with one image button per label. onCreate loads the labels and the active status id from the
 * "pref" shared preferences, then builds a new timer and handler. onCreateView fills the views and
 * starts the timer, whose task posts a message each second so the handler redraws the duration on
 * the main thread. Tapping a button saves the open status with an end time, starts and stores a
 * new status for the tapped label unless it was already active, redraws, and starts
 * ServiceManager.
 */
package com.zenrinex.activitylog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zenrinex.activitylog.model.Label;
import com.zenrinex.activitylog.model.Status;
import com.zenrinex.activitylog.service.ServiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends SherlockFragment {

	/**
	 * Passed when launching the label list so that onActivityResult knows to reload the labels it
	 * may have changed.
	 */
	private static final int REQUEST_EDIT_LABELS = 0;
	/**
	 * These three fields are static, so all instances share them. Each onCreate cancels and replaces
	 * the timer, replaces the handler, and the handler reads startTime when it redraws the duration.
	 */
	private static Timer mTimer;
	private static Handler mHandler;
	private static long startTime;

	/**
	 * Grid positions index this list, and each button's tag holds its position, so replacing the
	 * list must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Label> mLabels;
	/**
	 * The open status, or null when no label is active; its start time drives the duration clock.
	 */
	private Status mStatus;

	TextView mTextViewStatus;
	TextView mTextViewDuration;
	GridView mGridViewLabels;


	/**
	 * Preference key holding the id of the open status, with -1 meaning none is active.
	 */
	public static final String ACTIVE_STATUS_ID = "activeStatusId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mLabels = DatabaseManager.get(getActivity()).getLabels();

		// When nothing has been stored, the default -1 is what gets passed to getStatus.
		long activeStatusId = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
							  .getLong(ACTIVE_STATUS_ID, -1);

		mStatus = DatabaseManager.get(getActivity()).getStatus(activeStatusId);

		// The timer is static, so one left by an earlier instance is stopped here. A cancelled
		// Timer cannot be scheduled again, so a fresh one is created.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();

		// Created on the thread running onCreate, so handleMessage runs there and may touch the
		// views; the timer thread only sends messages.
		mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: a startTime 90,000 ms ago shows "00:01:30".
			mTextViewDuration.setText(formatIntervalHHMMSS(System.currentTimeMillis() - startTime));
		}
		};
		
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_home, container, false);

		mTextViewDuration = (TextView) v.findViewById(R.id.textViewDuration);
		mTextViewStatus = (TextView) v.findViewById(R.id.textViewStatus);

		mGridViewLabels = (GridView) v.findViewById(R.id.gridViewLabels);
		mGridViewLabels.setAdapter(new ImageButtonAdapter(getActivity()));
		
		// Sets startTime and the texts before the first tick arrives.
		updateStatusViews();
		startTimer();

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread, which would otherwise keep ticking and hold this fragment.
		mTimer.cancel();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.home_options, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_labels: {
			Intent i = new Intent(getActivity(), LabelListActivity.class);
			// Uses a result request so the labels are reloaded on return.
			startActivityForResult(i, REQUEST_EDIT_LABELS);
			return true;
		}
		case R.id.menu_item_history: {
            Intent intentHistory = new Intent(getActivity(), HistoryListActivity.class);
            startActivity(intentHistory);
            return true;
        }
		case R.id.menu_item_sensors: {
			Intent intentSensorListActivity = new Intent(getActivity(), SensorListActivity.class);
			startActivity(intentSensorListActivity);
			return true;
		}
        case R.id.menu_item_help: {
            Intent intentHelp = new Intent(getActivity(), HelpActivity.class);
            startActivity(intentHelp);
            return true;
        }
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the labels are reloaded whenever the label list
		// returns.
		switch (requestCode) {
		case REQUEST_EDIT_LABELS:
			mLabels = DatabaseManager.get(getActivity()).getLabels();
			((ImageButtonAdapter) mGridViewLabels.getAdapter())
					.notifyDataSetChanged();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scans only the grid children currently attached, maps each ImageButton's tag to its label,
	 * and returns the one matching the open status's label. Returns null when there is no status
	 * or that button is not attached.
	 */
	private ImageButton getActiveButton() {
		if (mStatus == null)
			return null;
		
		long labelId;

		for (int i = 0; i < mGridViewLabels.getChildCount(); i++) {
			if (mGridViewLabels.getChildAt(i) instanceof ImageButton) {
				labelId = mLabels.get((Integer)mGridViewLabels.getChildAt(i).getTag()).getId();
				if (labelId == mStatus.getLabelId()) {
					return ((ImageButton)mGridViewLabels.getChildAt(i));
				}
			}
		}

		return null;
	}

	/**
	 * Hours do not wrap at 24. Example: 3,723,000 ms gives 1 h, 2 min, 3 s, shown as "01:02:03",
	 * and 100 hours shows "100:00:00".
	 */
	private static String formatIntervalHHMMSS(long mili) {
		long hr, min, sec;

		hr = mili / (1000 * 60 * 60);
		min = (mili % (1000 * 60 * 60)) / (1000 * 60);
		sec = (mili % (1000 * 60)) / 1000;

		return String.format("%02d:%02d:%02d", hr, min, sec);
	}

	protected static void startTimer() {
		// wait until the beginning of the very next second
		int msec = 999 - Calendar.getInstance().get(Calendar.MILLISECOND);

		// Needs onCreate to have set mTimer and mHandler. Ticks come every 1000 ms at a fixed
		// rate, so each one lands near a whole second. Example: at millisecond 250 the first tick
		// waits 749 ms.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The message content is ignored; any message makes the handler redraw the
				// duration from startTime.
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, msec, 1000);
	}

	/**
	 * Linear search; an id with no matching label yields an empty name.
	 */
	private String getLabelName(long id) {
		for (Label label : mLabels) {
			if (label.getId() == id)
				return label.getName();
		}

		return "";
	}


	/**
	 * With no status, startTime becomes now, so the clock shows 00:00:00 and counts up from this
	 * moment.
	 */
	private void updateStatusViews() {
		if (mStatus != null) {
			startTime = mStatus.getStartTime();
			mTextViewStatus.setText(getLabelName(mStatus.getLabelId()));
			mTextViewDuration.setText(formatIntervalHHMMSS(System.currentTimeMillis() - startTime));
		}
		else {
			startTime = System.currentTimeMillis();
			mTextViewStatus.setText(R.string.unknown);
			mTextViewDuration.setText(formatIntervalHHMMSS(System.currentTimeMillis() - startTime));

		}
	}

	/**
	 * One button per entry of mLabels, read at call time, so it always reflects the field's
	 * current list.
	 */
	private class ImageButtonAdapter extends BaseAdapter {

		private Context mContext;

		public ImageButtonAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mLabels.size();
		}

		@Override
		public Object getItem(int position) {
			return mLabels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the position stored in each button's tag identifies the
			// label instead.
			return 0;
		}
		
		
		@SuppressWarnings("null")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; every property below is reset, so no state
			// from the row's previous position remains.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.grid_item_image_button_label, parent, false);
			}
			ImageButton imageButtonLabel = (ImageButton)convertView.findViewById(R.id.imageButtonLabel);
			imageButtonLabel.setBackgroundColor(Color.TRANSPARENT);

			imageButtonLabel.setImageBitmap(mLabels.get(position).getBitmapPassive());
			// getActiveButton and the click handler read this tag back to find the label.
			imageButtonLabel.setTag(Integer.valueOf(position));
			
			// highlight the button of the active label
			if ((mStatus != null) && (mLabels.get(position).getId() == mStatus.getLabelId())) {
				imageButtonLabel.setImageBitmap(mLabels.get(position).getBitmapActive());
			}

			imageButtonLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ImageButton imageButton = (ImageButton)v;
					// Looked up before mStatus is cleared, because getActiveButton returns null
					// once mStatus is null.
					ImageButton activeButton = getActiveButton();
										
					// Ends the open status and saves it before any new one is started.
					if (mStatus != null) {
						mStatus.setEndTime(System.currentTimeMillis());
						DatabaseManager.get(getActivity()).saveStatus(mStatus);
						mStatus = null;				
					}
					
					// Returns the previously active button to its passive image.
					if (activeButton != null) {
						activeButton.setImageBitmap(mLabels.get(((Integer)activeButton.getTag())).getBitmapPassive());
					}

						
					// A tap on the active button toggles it off, leaving no label active; any
					// other tap makes the tapped button active.
					if (activeButton != null && activeButton.getTag() == v.getTag()) {					
						activeButton = null;
					}
					else {		
						imageButton.setImageBitmap(mLabels.get((Integer) v.getTag()).getBitmapActive());
						activeButton = imageButton;
					}


					
					if (activeButton != null) {

						// saveStatus's return value is used as the new row's id, and the status is
						// reloaded so mStatus holds the stored values, including its start time.
						long statusId = DatabaseManager.get(getActivity()).saveStatus(new Status(mLabels.get(((Integer)activeButton.getTag())).getId()));
						mStatus = DatabaseManager.get(getActivity()).getStatus(statusId);

						getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
										  .edit()
										  .putLong(ACTIVE_STATUS_ID, statusId)
										  .commit();
					} else {
						// Storing -1 matches the default read in onCreate, so a restart also shows
						// no active label.
						getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
										  .edit()
										  .putLong(ACTIVE_STATUS_ID, -1)
										  .commit();
						mStatus = null;
					}
					


					// Resets startTime, so the clock restarts from the new status or from now.
					updateStatusViews();
					
					getActivity().startService(new Intent(getActivity(),
							ServiceManager.class));
				}
			});


			return convertView;
		}
	}

}
