/*
 * Tests the history list, the history detail screen and file export against statuses and readings
 * written straight into the database. The list test opens, exports, deletes one and deletes all,
 * and checks the row counts and the readings left each time. The detail tests check the dates and
 * the per-sensor reading counts, which load on another thread, including a load that ends after
 * the screen is gone. The export test reads the written file and checks that it holds only one
 * status's readings, in insert order.
 */
package com.zenrinex.activitylog;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenrinex.activitylog.model.SensorData;
import com.zenrinex.activitylog.model.Status;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {

    /** A finished Walk status and an open Run status, with readings of both interleaved. */
    private void recordTwoStatuses(int readingsEach) {
        // Status 1 belongs to label 1 (Walk) and runs from 1000 to 2000 ms. Status 2 belongs to
        // label 2 (Run), starts at 3000 and has end -1, which means it is still open.
        db().saveStatus(new Status(1, 1000, 2000));
        db().saveStatus(new Status(2, 3000, -1));
        ArrayList<SensorData> readings = new ArrayList<SensorData>();
        for (int i = 0; i < readingsEach; i++) {
            // Each pass inserts one status-1 row and then one status-2 row, so status 1 gets the
            // odd row ids 1, 3, 5 and so on. Status 2 alternates between GPS on even i and WiFi on
            // odd i.
            readings.add(new SensorData(1, "Accelerometer", 3, "[" + i + "]", i));
            readings.add(new SensorData(2, i % 2 == 0 ? "GPS" : "WiFi", 1, "{}", i));
        }
        db().insertSensorEvents(readings);
    }

    private static String text(ListView list, int row, int id) {
        // Idling lets the list lay out its rows, so getChildAt returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void historyListOpensExportsAndDeletesStatuses() {
        recordTwoStatuses(2);
        HistoryListActivity activity = start(HistoryListActivity.class, null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The newest status comes first, so row 0 is Run with its start time of 3000.
        assertEquals("Run", text(list, 0, android.R.id.text1));
        assertEquals(SimpleDateFormat.getDateTimeInstance().format(3000L), text(list, 0, android.R.id.text2));
        assertEquals("Walk", text(list, 1, android.R.id.text1));

        shadowOf(list).performItemClick(1);
        // Row 1 is Walk, whose status id is 1.
        assertEquals(1, nextStarted().getLongExtra(HistoryActivity.EXTRA_STATUS_ID, -1));

        // Export depends only on the storage state here: mounted gives the done toast and
        // unmounted gives the failed one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(chooseContextItem(activity, R.id.menu_item_export, list, 1));
        assertEquals(app.getString(R.string.export_done), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(chooseContextItem(activity, R.id.menu_item_export, list, 1));
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());

        // Deleting row 0 removes Run (status 2) and its readings. With two readings per status,
        // status 1's two remain, hence a data count of 2.
        assertTrue(chooseContextItem(activity, R.id.menu_item_delete_status, list, 0));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Walk", text(list, 0, android.R.id.text1));
        assertEquals(0, db().getStatusSensorReadingCount(2).size());
        assertEquals(2, db().dataCount());

        // Delete-all clears the statuses and the readings, but the three seeded labels stay.
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_all);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db().dataCount());
        assertEquals(3, db().getLabels().size());
    }

    @Test
    public void historyDetailShowsTimesAndReadingCountsAndUpReturnsToTheList() throws Exception {
        // With three readings each, status 2 gets GPS at i = 0 and 2 and WiFi at i = 1, which
        // gives the counts GPS 2 and WiFi 1 checked below.
        recordTwoStatuses(3);
        final HistoryActivity finished = start(HistoryActivity.class,
                new Intent(app, HistoryActivity.class).putExtra(HistoryActivity.EXTRA_STATUS_ID, 1L));
        assertEquals("Walk", ((TextView) finished.findViewById(R.id.textViewLabel)).getText().toString());
        assertEquals(SimpleDateFormat.getDateTimeInstance().format(2000L),
                ((TextView) finished.findViewById(R.id.textViewEndDate)).getText().toString());

        final HistoryActivity open = start(HistoryActivity.class,
                new Intent(app, HistoryActivity.class).putExtra(HistoryActivity.EXTRA_STATUS_ID, 2L));
        assertEquals(SimpleDateFormat.getDateTimeInstance().format(3000L),
                ((TextView) open.findViewById(R.id.textViewStartDate)).getText().toString());
        assertEquals("Unfinished", ((TextView) open.findViewById(R.id.textViewEndDate)).getText().toString());
        final TableLayout table = (TableLayout) open.findViewById(R.id.tableLayoutSensorReadingCount);
        // The count table fills from a background load, so the main looper is run until both rows
        // are there.
        waitFor(() -> table.getChildCount() == 2);
        List<String> cells = new ArrayList<String>();
        for (int row = 0; row < 2; row++) {
            for (int cell = 0; cell < 2; cell++) {
                cells.add(((TextView) ((TableRow) table.getChildAt(row)).getChildAt(cell)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("GPS", "2", "WiFi", "1"), cells);

        shadowOf(open).clickMenuItem(android.R.id.home);
        // Up on the detail screen starts the history list.
        assertEquals(HistoryListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void detailLeftWhileItLoadsDropsTheReadingCounts() {
        recordTwoStatuses(1);
        List<Runnable> loads = new ArrayList<Runnable>();
        // AsyncTasks are collected instead of run, so the load can be finished by hand after the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)
                .putExtra(HistoryActivity.EXTRA_STATUS_ID, 1L)).setup().destroy();
        // The counts arrive after the screen is gone; they are dropped, not drawn.
        loads.get(0).run();
        // There is no assertion: the test passes as long as delivering the late result to the
        // destroyed screen throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportWritesEveryPageOfOneStatusReadingsOnly() throws Exception {
        // 120 readings per status makes 240 rows, and status 1 owns the 120 with odd ids.
        recordTwoStatuses(120);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(db().exportToFile(1));

        List<String> lines = Files.readAllLines(new File(
                Environment.getExternalStorageDirectory(), "activitylog/log.txt").toPath());
        assertEquals("_id|statusId|sensorName|accuracy|value|timestamp", lines.get(0));
        // One header line plus status 1's 120 rows, and none of status 2's.
        assertEquals(121, lines.size());
        for (int i = 1; i < lines.size(); i++) {
            String[] fields = lines.get(i).split("\\|");
            assertEquals(String.valueOf(2 * i - 1), fields[0]);
            assertEquals(Arrays.asList("1", "Accelerometer", "3", "[" + (i - 1) + "]"),
                    Arrays.asList(fields).subList(1, 5));
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(db().exportToFile(1));
    }
}
