/*
 * Shows one status's history by building a HistoryFragment from the status id in its intent.
 */
package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

//activity to manage activity history
public class HistoryActivity extends SingleFragmentActivity {

    public static final String EXTRA_STATUS_ID =
            "com.zenrinex.activitylog.extra_status_id";

    @Override
    protected Fragment createFragment() {
        // Without the extra the id defaults to -1.
        long statusId = getIntent().getLongExtra(EXTRA_STATUS_ID,-1);
        return HistoryFragment.newInstance(statusId);
    }
}
