/*
 * Opens the sensor list screen by giving SingleFragmentActivity a new SensorListFragment.
 */
package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

/**
 * Hosts a single SensorListFragment.
 */
public class SensorListActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SensorListFragment();
    }
}
