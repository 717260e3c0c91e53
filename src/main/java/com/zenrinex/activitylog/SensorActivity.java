/*
 * Hosts a SensorFragment for the sensor name passed in the launching intent's EXTRA_SENSOR_NAME
 * extra.
 */
package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

public class SensorActivity extends SingleFragmentActivity {

	public final static String EXTRA_SENSOR_NAME = "com.zenrinex.activitylog.sensorName";

	@Override
	protected Fragment createFragment() {
		return SensorFragment.newInstance(getIntent().getStringExtra(EXTRA_SENSOR_NAME));
	}

}
