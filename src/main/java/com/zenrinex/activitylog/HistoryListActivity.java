/*
 * Hosts HistoryListFragment, and is the Up target of HistoryFragment.
 */
package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

public class HistoryListActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new HistoryListFragment();
    }
}
