/*
 * Hosts a LabelFragment that edits the label named by EXTRA_LABEL_ID, or creates a new label when
 * that extra is absent.
 */
package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

public class LabelActivity extends SingleFragmentActivity {

	public final static int REQUEST_NEW_LABEL = 0x1;
	public final static int REQUEST_EDIT_LABEL = 0x2;
	
	public static final String EXTRA_LABEL_ID =
				"com.zenrinex.activitylog.extra_label_id";

	@Override
	protected Fragment createFragment() {
		
		// A default of -1 marks a missing extra.
		long labelId = getIntent().getLongExtra(EXTRA_LABEL_ID, -1);

		if (labelId != -1) {
			return LabelFragment.newInstance(labelId);
		} else {
			return new LabelFragment();
		}
	}

}
