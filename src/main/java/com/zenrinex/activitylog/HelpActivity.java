/*
 * Hosts a HelpFragment as the single fragment of this activity.
 */
package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

public class HelpActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new HelpFragment();
    }

}
