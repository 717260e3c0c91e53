/*
 * Tests the home screen: the labels seeded on first run with their bitmaps, the duration clock,
 * starting, switching and stopping statuses by tapping label buttons, and the menu. The helpers
 * read the grid's buttons and Label items by position, and the active status id straight from the
 * shared preferences. The tests then check that state against the database and the button images.
 */
package com.zenrinex.activitylog;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrinex.activitylog.model.Label;
import com.zenrinex.activitylog.model.Status;
import com.zenrinex.activitylog.service.ServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    private HomeActivity home;

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private ImageButton button(int position) {
        return (ImageButton) ((GridView) home.findViewById(R.id.gridViewLabels)).getChildAt(position);
    }

    private Label label(int position) {
        return (Label) ((GridView) home.findViewById(R.id.gridViewLabels)).getAdapter().getItem(position);
    }

    private long activeStatusId() {
        // The default of 0 tells "never set" apart from -1, the value stored after a status is
        // stopped.
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE).getLong("activeStatusId", 0);
    }

    @Test
    public void newInstallSeedsLabelsAndShowsUnknownWithTickingDuration() throws Exception {
        // The controller is kept so that the activity can be destroyed later in the test.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();

        assertEquals("Unknown", text(R.id.textViewStatus));
        // The duration starts at 00:00:00; a slow first start may already have ticked.
        String duration = text(R.id.textViewDuration);
        assertTrue(duration, duration.matches("00:00:0[0-9]"));
        String[] names = {"Walk", "Run", "Sit"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], label(i).getName());
            assertSame(label(i).getBitmapPassive(), ((BitmapDrawable) button(i).getDrawable()).getBitmap());
            for (String state : new String[]{"_0", "_1"}) {
                // Each label has two decodable image files in the files folder, named by its id
                // with the suffixes _0 and _1.
                assertNotNull(BitmapFactory.decodeFile(app.getFilesDir() + "/" + label(i).getId() + state));
            }
        }
        assertEquals(3, ((GridView) home.findViewById(R.id.gridViewLabels)).getChildCount());

        // Sleeping over a second and then idling lets the clock tick. The HH:MM:SS strings have a
        // fixed width, so comparing them as text orders them as times.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.textViewDuration).compareTo(duration) > 0);

        // Once the screen is destroyed its clock stops.
        TextView clock = (TextView) home.findViewById(R.id.textViewDuration);
        // After destroy the saved view must no longer change, so its text is the same before and
        // after another second.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        duration = clock.getText().toString();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(duration, clock.getText().toString());
    }

    @Test
    public void tappingLabelsStartsSwitchesAndStopsStatuses() {
        home = start(HomeActivity.class, null);

        // The first tap opens a Walk status with end -1, stores its id as active, shows the active
        // image and starts ServiceManager.
        button(0).performClick();
        Status walk = db().getStatus(activeStatusId());
        assertEquals(label(0).getId(), walk.getLabelId());
        assertEquals(-1, walk.getEndTime());
        assertEquals("Walk", text(R.id.textViewStatus));
        assertSame(label(0).getBitmapActive(), ((BitmapDrawable) button(0).getDrawable()).getBitmap());
        assertEquals(ServiceManager.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Tapping another label gives the open status an end time and opens a new status for Run,
        // and Walk's button goes back to its passive image.
        button(1).performClick();
        assertNotEquals(-1, db().getStatus(walk.getId()).getEndTime());
        Status run = db().getStatus(activeStatusId());
        assertEquals(label(1).getId(), run.getLabelId());
        assertEquals("Run", text(R.id.textViewStatus));
        assertSame(label(0).getBitmapPassive(), ((BitmapDrawable) button(0).getDrawable()).getBitmap());

        // Reopening the app restores the open status.
        home = start(HomeActivity.class, null);
        assertEquals("Run", text(R.id.textViewStatus));
        assertSame(label(1).getBitmapActive(), ((BitmapDrawable) button(1).getDrawable()).getBitmap());

        // Tapping the active label again stops it: the stored id becomes -1 and the screen returns
        // to Unknown and 00:00:00.
        button(1).performClick();
        assertEquals(-1, activeStatusId());
        assertNotEquals(-1, db().getStatus(run.getId()).getEndTime());
        assertEquals("Unknown", text(R.id.textViewStatus));
        assertEquals("00:00:00", text(R.id.textViewDuration));
        // No status has id -1, so the stopped marker never matches a row.
        assertNull(db().getStatus(-1));
    }

    @Test
    public void menuOpensScreensAndLabelsReturnReloadsTheGrid() {
        home = start(HomeActivity.class, null);
        // Each menu entry is paired by index with the screen it must start.
        int[] items = {R.id.menu_item_history, R.id.menu_item_sensors, R.id.menu_item_help};
        Class<?>[] screens = {HistoryListActivity.class, SensorListActivity.class, HelpActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }

        shadowOf(home).clickMenuItem(R.id.menu_item_labels);
        org.robolectric.shadows.ShadowActivity.IntentForResult labels =
                shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LabelListActivity.class.getName(), labels.intent.getComponent().getClassName());

        db().saveLabel(new Label("Cycle"));
        // A cancelled result still makes the grid reload, so the label saved just before shows up
        // as the fourth item and the fourth button.
        shadowOf(home).receiveResult(labels.intent, android.app.Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((GridView) home.findViewById(R.id.gridViewLabels)).getAdapter().getCount());
        assertEquals(4, ((GridView) home.findViewById(R.id.gridViewLabels)).getChildCount());
    }
}
