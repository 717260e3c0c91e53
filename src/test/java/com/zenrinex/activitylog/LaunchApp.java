package com.zenrinex.activitylog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrinex.activitylog.model.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users would here: the manifest's launcher activity, under Robolectric.
 * It prints what the home screen shows. The README's start command runs it; the test command
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        System.out.println("Status: " + ((TextView) home.findViewById(R.id.textViewStatus)).getText());
        System.out.println("Duration: " + ((TextView) home.findViewById(R.id.textViewDuration)).getText());
        GridView grid = (GridView) home.findViewById(R.id.gridViewLabels);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("Label button: " + ((Label) grid.getAdapter().getItem(i)).getName());
        }
    }
}
