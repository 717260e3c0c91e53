package com.zenrinex.activitylog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrinex.activitylog.event.EventScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application and data folder from Robolectric, so the app's singletons are
 * dropped before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void resetSingletons() throws Exception {
        clearStatic(DatabaseManager.class, "sDatabaseManager");
        clearStatic(EventScheduler.class, "instance");
        app = RuntimeEnvironment.getApplication();
    }

    /** Closes the database that the test opened, so that it is not left to the garbage collector. */
    @After
    public void closeDatabase() throws Exception {
        Field helper = DatabaseManager.class.getDeclaredField("mDatabaseHelper");
        helper.setAccessible(true);
        ((DatabaseHelper) helper.get(db())).close();
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected DatabaseManager db() {
        return DatabaseManager.get(app);
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A context menu item chosen on a list row, as the window hands it to the activity. */
    protected static boolean chooseContextItem(Activity activity, int itemId, ListView list, int position) {
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getChildAt(position), position, list.getAdapter().getItemId(position));
        return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
