package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

public class SensorActivity extends SingleFragmentActivity {

	public final static String EXTRA_SENSOR_NAME = "com.zenrinex.activitylog.sensorName";

	@Override
	protected Fragment createFragment() {
		String name;

		// This is null if the extra is missing, and is passed on unchanged.
		name = getIntent().getStringExtra(EXTRA_SENSOR_NAME);
		return SensorFragment.newInstance(name);
	}

}
