/*
 * Gives the rest of the app one shared access point to the activity database: a lazily built
 * singleton that owns a single DatabaseHelper and mostly forwards calls to it. It adds two things
 * of its own, loading each label's two bitmap images from the app's files directory and exporting
 * one status's readings as a pipe-separated text file on external storage. The export pages
 * through readings 100 at a time via queryStatusSensorData, so a long recording is never held in
 * one cursor.
 */
package com.zenrinex.activitylog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEvent;
import android.os.Environment;
import android.util.Pair;

import com.zenrinex.activitylog.model.Label;
import com.zenrinex.activitylog.model.SensorData;
import com.zenrinex.activitylog.model.Status;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    public final static String PREFS_NAME = "labelSensors";
    public static String mDatabaseFilePath = "//data//com.zenrinex.activitylog//databases//sensor.db";

    /**
     * Created by the first get call and reused afterwards; nothing here resets it.
     */
    private static DatabaseManager sDatabaseManager;
    /**
     * Static, holding the application context from the first get; getLabels uses it to find the
     * files directory.
     */
    private static Context mAppContext;
    private DatabaseHelper mDatabaseHelper;

    private DatabaseManager(Context appContext) {
        mAppContext = appContext;
        mDatabaseHelper = new DatabaseHelper(mAppContext);
    }

    /**
     * The first call fixes the instance using c's application context rather than c itself; later
     * calls return the same instance whatever context they pass.
     */
    public static DatabaseManager get(Context c) {
        if (sDatabaseManager == null) {
            sDatabaseManager = new DatabaseManager(c.getApplicationContext());
        }
        return sDatabaseManager;
    }

    /**
     * Returns null when no label has this id; the cursor is closed either way.
     */
    public Label getLabel(long id) {
        Label label = null;

        DatabaseHelper.LabelCursor cursor = mDatabaseHelper.queryLabel(id);
        cursor.moveToFirst();

        if (!cursor.isAfterLast())
            label = cursor.getLabel();

        cursor.close();
        return label;
    }

    public long saveLabel(Label label) {
        return mDatabaseHelper.saveLabel(label);
    }

    public long deleteLabel(long labelId) {
        return mDatabaseHelper.deleteLabel(labelId);
    }

    public DatabaseHelper.LabelCursor queryLabels() {
        return mDatabaseHelper.queryLabels();
    }

    //if images exists in file, load it to memory
    public ArrayList<Label> getLabels() {
        ArrayList<Label> labelList = new ArrayList<Label>();

        DatabaseHelper.LabelCursor labelCursor = queryLabels();
        labelCursor.moveToFirst();
        while (!labelCursor.isAfterLast()) {
            labelList.add(labelCursor.getLabel());
            labelCursor.moveToNext();
        }
        labelCursor.close();

        // Image files are named by label id, _0 for the passive and _1 for the active image, so
        // label 3 reads files/3_0 and files/3_1; decodeFile returns null for a missing file, so a
        // label can carry null bitmaps.
        for (Label label : labelList) {
            Bitmap bitmapPassive = BitmapFactory.decodeFile(mAppContext
                    .getFilesDir() + "/" + label.getId() + "_0");
            Bitmap bitmapActive = BitmapFactory.decodeFile(mAppContext
                    .getFilesDir() + "/" + label.getId() + "_1");
            label.setBitmapPassive(bitmapPassive);
            label.setBitmapActive(bitmapActive);
        }

        return labelList;
    }

    public long saveStatus(Status status) {
        return mDatabaseHelper.saveStatus(status);
    }

    /**
     * Also removes every reading of that status; the result counts only status rows.
     */
    public long deleteStatus(long statusId) {
        return mDatabaseHelper.deleteStatus(statusId);
    }

    /**
     * Empties all statuses and readings, keeping labels and their sensor choices.
     */
    public long deleteAllStatus() {
        return mDatabaseHelper.deleteAllStatus();
    }

    public Status getStatus(long id) {
        return mDatabaseHelper.getStatus(id);
    }

    public DatabaseHelper.StatusCursor queryAllStatus() {
        return mDatabaseHelper.queryAllStatus();
    }

    public List<String> getLabelSensors(long labelId) {
        return mDatabaseHelper.getLabelSensors(labelId);
    }

    public long deleteLabelSensors(long labelId) {
        return mDatabaseHelper.deleteLabelSensors(labelId);
    }

    public long insertLabelSensor(long labelId, String sensorName) {
        return mDatabaseHelper.insertLabelSensor(labelId, sensorName);
    }

    public long insertSensorData(long statusId, SensorEvent event) {
        return mDatabaseHelper.insertSensorData(statusId, event);
    }

    public void insertSensorEvents(ArrayList<SensorData> sensorDatas) {
        mDatabaseHelper.insertSensorEvents(sensorDatas);
    }

    public List<Pair<String, Long>> getStatusSensorReadingCount(long statusId) {
        return mDatabaseHelper.getStatusSensorReadingCount(statusId);
    }

    public List<Pair<Long, String>> getStatusLabels() {
        return mDatabaseHelper.getStatusLabels();
    }

    public DatabaseHelper.SensorDataCursor queryAllSensorData(int offset) {
        return mDatabaseHelper.queryAllSensorData(offset);
    }

    public long dataCount() {
        return mDatabaseHelper.dataCount();
    }

    /**
     * This writes the given status's sensor rows, pipe-separated with a header line, to
     * activitylog/log.txt on external storage, reading every page of its readings from offset 0. It
     * returns false when storage is not mounted or an I/O error occurs.
     */
    public boolean exportToFile(long statusId) {
        // When storage is not mounted nothing is written and false is returned.
        if (isExternalStorageAvailable()) {
            try {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root.getAbsolutePath() + "/activitylog");
                // The result of mkdir is not checked; an existing directory is fine, and one that
                // cannot be made shows up as FileNotFoundException when the stream is opened.
                dir.mkdir();
                File file = new File(dir, "log.txt");
                // Opening the stream truncates any earlier log.txt. It is opened before the
                // cursor, so a file that cannot be written leaves no cursor open.
                FileOutputStream out = new FileOutputStream(file);
                int offset = 0;
                DatabaseHelper.SensorDataCursor cursor = mDatabaseHelper
                        .queryStatusSensorData(statusId, offset);
                cursor.moveToFirst();
                PrintWriter pw = new PrintWriter(out);
                // Header built from the column constants, giving
                // _id|statusId|sensorName|accuracy|value|timestamp, so it follows any renaming of
                // those columns.
                pw.println(DatabaseHelper.COLUMN_LABEL_SENSOR_DATA_ID + "|"
                        + DatabaseHelper.COLUMN_LABEL_SENSOR_DATA_STATUS_ID + "|"
                        + DatabaseHelper.COLUMN_LABEL_SENSOR_DATA_SENSOR_NAME + "|"
                        + DatabaseHelper.COLUMN_LABEL_SENSOR_DATA_ACCURACY + "|"
                        + DatabaseHelper.COLUMN_LABEL_SENSOR_DATA_VALUE + "|"
                        + DatabaseHelper.COLUMN_LABEL_SENSOR_DATA_TIMESTAMP);
                while (!cursor.isAfterLast()) {
                    // The loop body runs only while the cursor is on a row, so getSensorData never
                    // returns null here.
                    SensorData sensorData = cursor.getSensorData();
                    pw.println(sensorData.getId() + "|"
                            + sensorData.getStatusId() + "|"
                            + sensorData.getSensorName() + "|"
                            + sensorData.getAccuracy() + "|"
                            + sensorData.getValue() + "|"
                            + sensorData.getTimeStamp());
                    cursor.moveToNext();
                    // At the end of a page the next one is read; an empty page ends the loop.
                    if (cursor.isAfterLast()) {
                        cursor.close();
                        // For 250 readings the pages at offsets 0, 100 and 200 hold 100, 100 and
                        // 50 rows; after the 250th row the query at 300 is empty, moveToFirst
                        // leaves it after the last row, and the loop stops.
                        offset += 100;
                        cursor = mDatabaseHelper.queryStatusSensorData(statusId, offset);
                        cursor.moveToFirst();
                    }
                }
                // Closes the final, empty page cursor; the writer is flushed and closed before the
                // underlying stream.
                cursor.close();
                pw.flush();
                pw.close();
                out.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as
     * unavailable.
     */
    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

}
