/*
 * Hosts a LabelListFragment as its single fragment.
 */
package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

public class LabelListActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new LabelListFragment();
	}
}
