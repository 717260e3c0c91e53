/*
 * Form to create or edit one label, with a name field and a sensor checklist. The list holds two
 * fixed entries, GPS and WiFi, followed by every sensor the device reports. The label is loaded
 * when an id argument is given and is otherwise a new Label. Checked sensor names live in
 * mLabelSensors, which the checkboxes update as they change. Save rejects an empty name, saves the
 * label, rewrites its sensor rows from the set, generates its bitmaps with LabelUtil, returns
 * RESULT_OK and finishes.
 */
package com.zenrinex.activitylog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.zenrinex.activitylog.model.Label;
import com.zenrinex.activitylog.util.LabelUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LabelFragment extends SherlockFragment {

	private static final String ARG_LABEL_ID = "labelId";
	private Label mLabel;
	private SensorManager mSensorManager;
	/**
	 * Names of the sensors checked for this label; written as label-sensor rows only when the
	 * label is saved.
	 */
	private Set<String> mLabelSensors;

	/**
	 * Puts the id into the fragment's arguments, which onCreate reads back and which survive
	 * recreation.
	 */
	public static LabelFragment newInstance(long labelId) {
		Bundle args = new Bundle();
		args.putLong(ARG_LABEL_ID, labelId);

		LabelFragment fragment = new LabelFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				true);

		Bundle args = getArguments();
		if (args != null) {
			// If no id is given, or getLabel finds nothing, mLabel stays null and a new label is
			// created below.
			long labelId = args.getLong(ARG_LABEL_ID, -1);
			if (labelId != -1) {
				mLabel = DatabaseManager.get(getActivity()).getLabel(labelId);
				getActivity().setTitle(R.string.edit_label);
			}
		}
		
		if (mLabel == null) {
			mLabel = new Label();
			getActivity().setTitle(R.string.new_label);
		}

		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		// Copied into a set so the checkboxes can add and remove names, with duplicates
		// collapsing.
		mLabelSensors = new HashSet<String>(DatabaseManager.get(
				getActivity()).getLabelSensors(mLabel.getId()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up always leads to the label list, whichever screen opened this one.
			NavUtils.navigateUpTo(getActivity(), new Intent(getActivity(),
					LabelListActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_label, parent, false);

		EditText editTextName = (EditText) v.findViewById(R.id.editTextName);
		ListView listViewSensorList = (ListView) v
				.findViewById(R.id.listViewSensorList);
		Button buttonSave = (Button) v.findViewById(R.id.buttonSave);

		editTextName.setText(mLabel.getName());
		editTextName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed on each change, so a whitespace-only name is stored as "" and rejected
				// on save.
				mLabel.setName(s.toString().trim());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		

		List<Sensor> sensorNames = mSensorManager
				.getSensorList(Sensor.TYPE_ALL);
		List<String> deviceSensors = new ArrayList<String>();
		// GPS and WiFi are not reported by SensorManager, so they are added by hand ahead of the
		// device sensors.
		deviceSensors.add("GPS");
		deviceSensors.add("WiFi");
		
		for (Sensor sensor : sensorNames) {
			deviceSensors.add(sensor.getName());
		}

		SensorAdapter adapter = new SensorAdapter(deviceSensors);

		listViewSensorList.setAdapter(adapter);

		buttonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLabel.getName().equals("")) {
					Toast.makeText(getActivity(), R.string.label_is_empty,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				long result = DatabaseManager.get(getActivity()).saveLabel(
						mLabel);
				
				// The save is treated as failed only when it returns -1.
				if (result != -1) {
					LabelUtil labelUtil = new LabelUtil(getActivity());
					
					// new label returns new label id
					if (mLabel.getId() == -1) {
						// Reloading gives mLabel the stored id, which the sensor rows and bitmaps
						// below need.
						mLabel = DatabaseManager.get(getActivity()).getLabel(result);
					}					
					
	
					// delete existing label sensors
					DatabaseManager.get(getActivity()).deleteLabelSensors(
							mLabel.getId());

					// insert label sensors from mLabelSensors set
					for (String sensor : mLabelSensors) {
						DatabaseManager.get(getActivity()).insertLabelSensor(
								mLabel.getId(), sensor);
					}

					// Runs after the save so the bitmaps belong to the label's final id.
					labelUtil.generateLabelBitmaps(mLabel);
					// OK is set on success only; HomeFragment reloads its labels when the label
					// list returns, whatever the result.
					getActivity().setResult(Activity.RESULT_OK, null);
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), R.string.error_occured,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return v;
	}

	/**
	 * The resource id 0 passed to super is unused, because getView inflates its own row layout.
	 */
	private class SensorAdapter extends ArrayAdapter<String> {

		public SensorAdapter(List<String> sensorNames) {
			super(getActivity(), 0, sensorNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_sensor_selection, null);
			}

			String sensorName = getItem(position);

			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			checkBox.setText(sensorName);

			// Sets the state both ways, because a recycled row keeps the checked state of the
			// sensor it last showed.
			if (mLabelSensors != null) {
				if (mLabelSensors.contains(sensorName)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}			
			}

			// Keyed by the checkbox's text, so the set holds exactly the names that are displayed.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						mLabelSensors.add(buttonView.getText().toString());
					} else {
						mLabelSensors.remove(buttonView.getText().toString());
					}
				}
			});

			return convertView;
		}
	}
}
