/*
 * Stores activity labels, recorded status sessions, the sensors chosen per label and every sensor
 * reading in one SQLite database, and wraps result cursors so callers get model objects. The
 * constructor opens the writable database at once, which runs onCreate on first use or onUpgrade
 * when DATABASE_VERSION changes; onCreate builds four tables and one index, then seeds three
 * preset labels. The opened database is kept in a static field shared by every instance; several
 * insert methods write through it, while other methods call getWritableDatabase or
 * getReadableDatabase. Readings point to a status by statusId, and statuses and per-label sensors
 * point to a label by labelId; deleting a status also removes its readings.
 */
package com.zenrinex.activitylog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.hardware.SensorEvent;
import android.util.Pair;

import com.zenrinex.activitylog.model.Label;
import com.zenrinex.activitylog.model.SensorData;
import com.zenrinex.activitylog.model.Status;
import com.zenrinex.activitylog.util.LabelUtil;
import com.zenrinex.activitylog.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sensor.db";
	/**
	 * Raising this value makes the next open run onUpgrade, which drops every table and recreates
	 * them with only the preset labels, so all recorded data is lost.
	 */
	public static final int DATABASE_VERSION = 16;

	/**
	 * Set by each constructor and read by onCreate to seed label images; being static, the most
	 * recently constructed helper's context is the one used.
	 */
	private static Context mContext;

	/**
	 * Static handle shared by all instances. It is assigned in onCreate as well as in the
	 * constructor, because getWritableDatabase runs onCreate before the constructor's assignment
	 * completes, and the seeding inserts need it then.
	 */
	private static SQLiteDatabase db;

	public static final String TABLE_LABEL = "label";
    public static final String TABLE_STATUS = "status";
    public static final String TABLE_LABEL_SENSOR ="label_sensor";
	public static final String TABLE_SENSOR_DATA = "sensor_data";

	public static final String COLUMN_LABEL_ID = "_id";
	public static final String COLUMN_LABEL_NAME = "name";

	public static final String COLUMN_STATUS_ID = "_id";
    public static final String COLUMN_STATUS_LABEL_ID= "labelId";
    public static final String COLUMN_STATUS_START_TIME = "startTime";
    public static final String COLUMN_STATUS_END_TIME = "endTime";

    public static final String COLUMN_LABEL_SENSOR_LABEL_ID = "labelId";
    public static final String COLUMN_LABEL_SENSOR_SENSOR_NAME = "sensorName";

	public static final String COLUMN_LABEL_SENSOR_DATA_ID = "_id";
	public static final String COLUMN_LABEL_SENSOR_DATA_STATUS_ID = "statusId";
	public static final String COLUMN_LABEL_SENSOR_DATA_SENSOR_NAME = "sensorName";
	public static final String COLUMN_LABEL_SENSOR_DATA_ACCURACY = "accuracy";
	public static final String COLUMN_LABEL_SENSOR_DATA_VALUE = "value";
	public static final String COLUMN_LABEL_SENSOR_DATA_TIMESTAMP = "timestamp";

	private static final String CREATE_TABLE_LABEL = "CREATE TABLE "
			+ TABLE_LABEL + " (" + COLUMN_LABEL_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_LABEL_NAME + " TEXT" + ")";

    private static final String CREATE_TABLE_STATUS = "CREATE TABLE "
            + TABLE_STATUS + " (" + COLUMN_STATUS_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_STATUS_LABEL_ID + " INTEGER, "
            + COLUMN_STATUS_START_TIME + " INTEGER, "
            + COLUMN_STATUS_END_TIME + " INTEGER)";

    /**
     * This table reuses COLUMN_LABEL_ID as its own _id key; labelId is the column that refers to a
     * label.
     */
    private static final String CREATE_TABLE_LABEL_SENSOR = "CREATE TABLE "
            + TABLE_LABEL_SENSOR + " (" + COLUMN_LABEL_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_LABEL_SENSOR_LABEL_ID + " INTEGER, "
            + COLUMN_LABEL_SENSOR_SENSOR_NAME + " TEXT" + ")";

    /**
     * The value column holds a reading's float array as text, e.g. "[0.5, 9.8, 0.1]" as written by
     * insertSensorData; accuracy and timestamp are integers.
     */
    private static final String CREATE_TABLE_SENSOR_DATA = "CREATE TABLE "
			+ TABLE_SENSOR_DATA + " (" + COLUMN_LABEL_SENSOR_DATA_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_LABEL_SENSOR_DATA_STATUS_ID + " INTEGER, "
			+ COLUMN_LABEL_SENSOR_DATA_SENSOR_NAME + " TEXT, "
			+ COLUMN_LABEL_SENSOR_DATA_ACCURACY + " INTEGER, "
			+ COLUMN_LABEL_SENSOR_DATA_VALUE + " TEXT, "
			+ COLUMN_LABEL_SENSOR_DATA_TIMESTAMP + " INTEGER"+ ")";

	/**
	 * Composite index with sensorName leading and then statusId, so SQLite can use it for filters
	 * on sensorName alone or on both columns.
	 */
	private static final String CREATE_INDEX_1_SENSOR_DATA = "CREATE INDEX idx_1_sensor_data on "
			+ TABLE_SENSOR_DATA + "(" + COLUMN_LABEL_SENSOR_DATA_SENSOR_NAME
			+ "," + COLUMN_LABEL_SENSOR_DATA_STATUS_ID + ")";

	// Drop table queries
	private static final String DROP_TABLE_LABEL = "DROP TABLE IF EXISTS "
			+ TABLE_LABEL;
    private static final String DROP_TABLE_STATUS = "DROP TABLE IF EXISTS "
            + TABLE_STATUS;
    private static final String DROP_TABLE_LABEL_SENSOR = "DROP TABLE IF EXISTS "
            + TABLE_LABEL_SENSOR;
	private static final String DROP_TABLE_SENSOR_DATA = "DROP TABLE IF EXISTS "
			+ TABLE_SENSOR_DATA;

	/**
	 * Opening the database here runs onCreate or onUpgrade immediately, so constructing the helper
	 * on a fresh install also seeds the preset labels.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
		createTables(db);
		// Must be set before initializeDatabase, because insertLabel writes through the static
		// field and the constructor has not yet assigned it at this point.
		DatabaseHelper.db = db;
		initializeDatabase(mContext);
	}

	/**
	 * Drops and recreates every table whatever the two versions are, so no data survives an
	 * upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// on upgrade drop older tables
		dropTables(db);
		// create new tables
		onCreate(db);
	}

	private void createTables(SQLiteDatabase db) {
		// creating required tables
		db.execSQL(CREATE_TABLE_LABEL);
        db.execSQL(CREATE_TABLE_STATUS);

        //entry for what sensors to show on per label basis
        db.execSQL(CREATE_TABLE_LABEL_SENSOR);
		// stores every sensor event reading

		db.execSQL(CREATE_TABLE_SENSOR_DATA);
		db.execSQL(CREATE_INDEX_1_SENSOR_DATA);

	}

	/**
	 * Dropping sensor_data also drops idx_1_sensor_data, so createTables can recreate the index
	 * afterwards without a name clash.
	 */
	private void dropTables(SQLiteDatabase db) {
		db.execSQL(DROP_TABLE_LABEL);
        db.execSQL(DROP_TABLE_STATUS);
        db.execSQL(DROP_TABLE_LABEL_SENSOR);
		db.execSQL(DROP_TABLE_SENSOR_DATA);
	}

    /**
     * Seeds Walk, Run and Sit in that order; on a new or just-dropped table and with every insert
     * succeeding, AUTOINCREMENT gives them ids 1, 2 and 3. Each id is set on its Label before that
     * label is passed to LabelUtil.
     */
    private void initializeDatabase(Context context) {
        //adding preset labels
        Label labelWalk = new Label("Walk");
        labelWalk.setId(insertLabel(labelWalk));

        Label labelRun = new Label("Run");
        labelRun.setId(insertLabel(labelRun));

        Label labelSit = new Label("Sit");
        labelSit.setId(insertLabel(labelSit));


        //generating preset label image
        LabelUtil labelUtil = new LabelUtil(context);
        labelUtil.generateLabelBitmaps(labelWalk);
        labelUtil.generateLabelBitmaps(labelRun);
        labelUtil.generateLabelBitmaps(labelSit);
    }

	//insert label into db
	private long insertLabel(Label label) {
		// Stays -1 when the insert fails; the exception is printed and not rethrown.
		long rowid = -1;
		try {
			rowid = db.insertOrThrow(TABLE_LABEL, null, getContentValues(label));
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}

		return rowid;
	}

    /**
     * Returns the number of rows changed, 1 when a label with that id exists and 0 otherwise, or
     * -1 if the update throws.
     */
    private long updateLabel(Label label) {
        long result = -1;
        try {
            result = getWritableDatabase().update(
                    TABLE_LABEL, getContentValues(label),
                    COLUMN_LABEL_ID + " = ?",
                    new String[]{String.valueOf(label.getId())});
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * The limit "1" caps the result at one row; the caller must move the cursor onto it before
     * reading.
     */
    public LabelCursor queryLabel(long id) {
        Cursor cursor = getReadableDatabase().query(
                TABLE_LABEL, null,
                COLUMN_LABEL_ID + " = ?",
                new String[]{String.valueOf(id)},
                null, null, null, "1");
        return new LabelCursor(cursor);
    }

	/**
	 * An id of -1 marks an unsaved label. The result differs by branch: the new row id after an
	 * insert, or -1 on failure, but the count of updated rows after an update, so saving existing
	 * label 7 returns 1, not 7.
	 */
	public long saveLabel(Label label) {
        long id = -1;
        if(label.getId() == -1) {
            id = insertLabel(label);
        } else {
            id = updateLabel(label);
        }

        return id;
	}

	/**
	 * Removes only the label row; rows in label_sensor and status that refer to this id are left
	 * as they are. Returns the rows deleted, 0 when none matched or the delete threw.
	 */
	public long deleteLabel(long labelId) {
		long rowsDeleted = 0;
		String whereClause = COLUMN_LABEL_ID + "=" + labelId;
		try {
			rowsDeleted = getWritableDatabase().delete(TABLE_LABEL, whereClause, null);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return rowsDeleted;
	}

	/**
	 * Every label ordered by id ascending; the caller owns the returned cursor and must close it.
	 */
	public LabelCursor queryLabels() {
		Cursor wrapped = getReadableDatabase().query(TABLE_LABEL,
				null, null, null, null, null,
                COLUMN_LABEL_ID + " asc");
		return new LabelCursor(wrapped);
	}

    /**
     * Unlike DatabaseManager.getLabels this loads no label bitmaps; an empty table gives an empty
     * list.
     */
    public ArrayList<Label> getLabels() {
        ArrayList<Label> labelList = new ArrayList<Label>();

        LabelCursor labelCursor = queryLabels();
        labelCursor.moveToFirst();
        while(!labelCursor.isAfterLast()){
            labelList.add(labelCursor.getLabel());
            labelCursor.moveToNext();
        }
        labelCursor.close();

        return labelList;
    }

    /**
     * Records that a sensor is shown for a label; nothing here stops the same pair being inserted
     * twice. Returns the new row id, or -1 on failure.
     */
    public long insertLabelSensor(long labelId, String sensorName) {
        long rowid = -1;
        ContentValues values = new ContentValues();
        values.put(COLUMN_LABEL_SENSOR_LABEL_ID, labelId);
        values.put(COLUMN_LABEL_SENSOR_SENSOR_NAME, sensorName);

        try {
            rowid = db.insertOrThrow(TABLE_LABEL_SENSOR, null, values);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return rowid;
    }

    /**
     * Removes every sensor entry for the label and returns how many rows were deleted, 0 if the
     * delete threw.
     */
    public long deleteLabelSensors(long labelId) {
        long rowsDeleted = 0;
        String whereClause = COLUMN_LABEL_SENSOR_LABEL_ID + "=" + labelId;
        try {
            rowsDeleted = getWritableDatabase().delete(TABLE_LABEL_SENSOR, whereClause, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return rowsDeleted;
    }

    public List<String> getLabelSensors(long labelId) {

        List<String> sensors = new ArrayList<String>();
        // With no sort order the names come back in whatever order SQLite returns them.
        String sortOrder = null;

        String whereClause = COLUMN_LABEL_SENSOR_LABEL_ID + "=" + labelId;

        Cursor sCursor = getReadableDatabase().query(
                TABLE_LABEL_SENSOR,  // The table to query
                null,  // The columns to return
                whereClause,                               // The columns for the where clause
                null,                            // The values for the where clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        sCursor.moveToFirst();

        while (!sCursor.isAfterLast()) {
            sensors.add(sCursor.getString(sCursor.getColumnIndex(COLUMN_LABEL_SENSOR_SENSOR_NAME)));
            sCursor.moveToNext();
        }
        sCursor.close();

        return sensors;
    }

    /**
     * Writes the whole batch in one transaction: if any insert throws an SQLException the
     * transaction is never marked successful, so endTransaction rolls back every row of the batch
     * and the error is only printed.
     */
    public void insertSensorEvents(ArrayList<SensorData> sensorDatas) {
        db.beginTransaction();
        try {
            for (SensorData sensorData: sensorDatas) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_LABEL_SENSOR_DATA_SENSOR_NAME,
                        sensorData.getSensorName());
                values.put(COLUMN_LABEL_SENSOR_DATA_ACCURACY, sensorData.getAccuracy());
                values.put(COLUMN_LABEL_SENSOR_DATA_STATUS_ID,  sensorData.getStatusId());
                values.put(COLUMN_LABEL_SENSOR_DATA_VALUE, sensorData.getValue());
                // The timestamp is stored as given, already in epoch milliseconds.
                values.put(COLUMN_LABEL_SENSOR_DATA_TIMESTAMP, sensorData.getTimeStamp());
                db.insertOrThrow(TABLE_SENSOR_DATA, null, values);
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

	/**
	 * Builds the row from a live SensorEvent: the value column gets Arrays.toString of the float
	 * array, so {0.5f, 9.8f, 0.1f} becomes "[0.5, 9.8, 0.1]", and the event timestamp passes
	 * through TimeUtil.getSensorTimestamp before storage. Returns the row id or -1 on failure.
	 */
	public long insertSensorData(long statusId, SensorEvent event) {
        long rowid = -1;
		ContentValues values = new ContentValues();
		values.put(COLUMN_LABEL_SENSOR_DATA_SENSOR_NAME,
                event.sensor.getName());
		values.put(COLUMN_LABEL_SENSOR_DATA_ACCURACY, event.accuracy);
		values.put(COLUMN_LABEL_SENSOR_DATA_STATUS_ID,  statusId);
		values.put(COLUMN_LABEL_SENSOR_DATA_VALUE, Arrays.toString(event.values));
		values.put(COLUMN_LABEL_SENSOR_DATA_TIMESTAMP, TimeUtil.getSensorTimestamp(event.timestamp));

        try {
            rowid = db.insertOrThrow(TABLE_SENSOR_DATA, null, values);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

		return rowid;
	}

    /**
     * Same rule as saveLabel: id -1 inserts and returns the new row id, any other id updates and
     * returns the count of changed rows.
     */
    public long saveStatus(Status status) {
        long id = -1;
        if(status.getId() == -1) {
            id = insertStatus(status);
        } else {
            id = updateStatus(status);
        }

        return id;
    }

    /**
     * Deletes the status's readings first, then the status row; the result counts only status
     * rows, so it is 1 or 0 however many readings were removed.
     */
    public long deleteStatus(long statusId) {
        long rowsDeleted = 0;
        String whereClause = COLUMN_LABEL_SENSOR_DATA_STATUS_ID + "=" + statusId;
        try {
            getWritableDatabase().delete(TABLE_SENSOR_DATA, whereClause, null);
            whereClause = COLUMN_STATUS_ID + "=" + statusId;
            rowsDeleted = getWritableDatabase().delete(TABLE_STATUS, whereClause, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return rowsDeleted;
    }

    /**
     * A null where clause matches every row, so this empties both sensor_data and status while
     * label and label_sensor are untouched. Returns the number of status rows removed.
     */
    public long deleteAllStatus() {
        long rowsDeleted = 0;
        String whereClause = null;
        try {
            getWritableDatabase().delete(TABLE_SENSOR_DATA, whereClause, null);
            rowsDeleted = getWritableDatabase().delete(TABLE_STATUS, whereClause, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return rowsDeleted;
    }

    /**
     * Returns null when no status has this id; the cursor is closed on both branches.
     */
    public Status getStatus(long id) {
        Status status = null;
        String query = "select * from " + TABLE_STATUS + " where " +
                COLUMN_STATUS_ID + "=" + id;

        Cursor cursor = getReadableDatabase().rawQuery(query, null);

        cursor.moveToFirst();
        if (!cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            long statusId = cursor.getLong(cursor.getColumnIndex(COLUMN_STATUS_ID));
            long labelId = cursor.getLong(cursor.getColumnIndex(COLUMN_STATUS_LABEL_ID));
            long startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_STATUS_START_TIME));
            long endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_STATUS_END_TIME));
            cursor.close();
            status = new Status(statusId,labelId, startTime, endTime);
        } else {
            cursor.close();
        }

        return status;
    }

    /**
     * Returns the new row id; when the insert throws, the exception is printed and 0 is returned.
     */
    public long insertStatus(Status status) {
        long rowid = 0;

        try {
            rowid = getWritableDatabase()
                    .insertOrThrow(TABLE_STATUS, null, getContentValues(status));
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }
        return rowid;
    }

    /**
     * Returns the number of rows changed, 1 when a status with that id exists and 0 otherwise.
     */
    public long updateStatus(Status status) {
        long result = 0;
        try {
            //update row
            result = getWritableDatabase().update(
                    TABLE_STATUS, getContentValues(status),
                    COLUMN_STATUS_ID + " = ?",
                    new String[]{String.valueOf(status.getId())});
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return result;
    }

	// get counts of data points.
	public long dataCount() {
		// count(*) always yields exactly one row, so reading column 0 after moveToFirst works even
		// on an empty table, giving 0; readings of every status are counted.
		Cursor cur = getReadableDatabase().rawQuery(
				"select count(*) from sensor_data", null);
		cur.moveToFirst();
		long count = cur.getLong(0);
		cur.close();
		return count;
	}

	/**
	 * Returns one page of up to 100 readings across all statuses in id order; offset 200 yields
	 * the 201st through 300th rows.
	 */
	public SensorDataCursor queryAllSensorData(int offset) {
            String query = "select * from " + TABLE_SENSOR_DATA+ " order by _id asc limit 100 OFFSET " + offset;
            Cursor wrapped = getReadableDatabase().rawQuery(query, null);

            return new SensorDataCursor(wrapped);

	}

	/**
	 * The same pages of 100 rows as queryAllSensorData, holding only the given status's readings.
	 */
	public SensorDataCursor queryStatusSensorData(long statusId, int offset) {
		// The limit string is SQLite's skip,count form: offset 100 gives "100,100", skipping 100
		// rows and returning up to the next 100.
		Cursor wrapped = getReadableDatabase().query(TABLE_SENSOR_DATA, null,
				COLUMN_LABEL_SENSOR_DATA_STATUS_ID + " = ?", new String[]{String.valueOf(statusId)},
				null, null, COLUMN_LABEL_SENSOR_DATA_ID + " asc", offset + ",100");
		return new SensorDataCursor(wrapped);
	}

    /**
     * One (sensorName, count) pair per sensor that has readings for this status; sensors without
     * readings do not appear, and a status with none gives an empty list.
     */
    public List<Pair<String,Long>> getStatusSensorReadingCount(long statusId) {
        List<Pair<String,Long>> sensorReadingCountList = new ArrayList<>();
        String query ="select sensorName, count(1) from "+TABLE_SENSOR_DATA+
                " where statusId = "+statusId+ " group by sensorName";

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            sensorReadingCountList.add(new Pair<>(cursor.getString(0),cursor.getLong(1)));
            cursor.moveToNext();
        }
        cursor.close();

        return sensorReadingCountList;
    }

    /**
     * Pairs each status id with its label's name through an inner join, so a status whose label
     * row no longer exists is left out.
     */
    public List<Pair<Long,String>> getStatusLabels() {
        List<Pair<Long,String>> statusLabelList = new ArrayList<>();
        String query ="select status._id, label.name from "+TABLE_LABEL+","+
                TABLE_STATUS + " where label._id = status.labelId and status._id";

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            statusLabelList.add(new Pair<>(cursor.getLong(0),cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();

        return statusLabelList;
    }

    /**
     * Newest statuses first, ordered by id descending; the caller closes the cursor.
     */
    public StatusCursor queryAllStatus() {
        Cursor wrapped = getReadableDatabase().query(TABLE_STATUS,
                null, null, null, null, null,
                COLUMN_STATUS_ID+" desc");

        return new StatusCursor(wrapped);
    }

	/**
	 * Only the name is put; the id is left out so inserts get an AUTOINCREMENT id and updates
	 * never change _id.
	 */
	public ContentValues getContentValues(Label label) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LABEL_NAME, label.getName());
		return values;
	}

    /**
     * The id is left out for the same reason as for labels; labelId and both times are written on
     * every insert and update.
     */
    public ContentValues getContentValues(Status status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS_LABEL_ID, status.getLabelId());
        values.put(COLUMN_STATUS_START_TIME, status.getStartTime());
        values.put(COLUMN_STATUS_END_TIME, status.getEndTime());
        return values;
    }

    /**
     * Adds getLabel to a cursor over the label table; columns are found by name, so the query's
     * column order does not matter.
     */
    public static class LabelCursor extends CursorWrapper {

        public LabelCursor(Cursor c) {
            super(c);
        }

        /**
         * Reads the current row; returns null when the cursor is before the first or after the
         * last row, so callers must position it first.
         */
        public Label getLabel() {
            Label label = null;
            if(!isBeforeFirst() && !isAfterLast()) {
                long id = getLong(getColumnIndex(COLUMN_LABEL_ID));
                String name = getString(getColumnIndex(COLUMN_LABEL_NAME));
                label = new Label(id, name);
            }
            return label;
        }
    }

    public static class SensorDataCursor extends CursorWrapper {

        public SensorDataCursor(Cursor c) {
            super(c);
        }

        /**
         * Builds a SensorData from the current row, or null when the cursor is not on a row;
         * accuracy is read as a long from its integer column.
         */
        public SensorData getSensorData() {
            SensorData sensorData = null;
            long timeStamp;
            if(!isBeforeFirst() && !isAfterLast()) {
                long id = getLong(getColumnIndex(COLUMN_LABEL_SENSOR_DATA_ID));
                long statusId = getLong(getColumnIndex(COLUMN_LABEL_SENSOR_DATA_STATUS_ID));
                String sensorName = getString(getColumnIndex(COLUMN_LABEL_SENSOR_DATA_SENSOR_NAME));
                long accuracy = getLong(getColumnIndex(COLUMN_LABEL_SENSOR_DATA_ACCURACY));
                String value = getString(getColumnIndex(COLUMN_LABEL_SENSOR_DATA_VALUE));
                timeStamp = getLong(getColumnIndex(COLUMN_LABEL_SENSOR_DATA_TIMESTAMP));
                sensorData = new SensorData(id, statusId, sensorName, accuracy, value, timeStamp);
            }
            return sensorData;
        }
    }

    public static class StatusCursor extends CursorWrapper {

        public StatusCursor(Cursor c) {
            super(c);
        }

        /**
         * A Status for the current row, or null when the cursor is off the rows, following the
         * same pattern as the other wrappers.
         */
        public Status getStatus() {
            Status status = null;
            if(!isBeforeFirst() && !isAfterLast()) {
                long id = getLong(getColumnIndex(COLUMN_STATUS_ID));
                long labelId = getLong(getColumnIndex(COLUMN_STATUS_LABEL_ID));
                long startTime = getLong(getColumnIndex(COLUMN_STATUS_START_TIME));
                long endTime = getLong(getColumnIndex(COLUMN_STATUS_END_TIME));
                status = new Status(id, labelId, startTime, endTime);
            }
            return status;
        }
    }
}
