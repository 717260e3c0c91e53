package com.zenrinex.activitylog;

import android.support.v4.app.Fragment;

/**
 * The launcher activity; it only hosts a HomeFragment.
 */
public class HomeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new HomeFragment();
    }
}
