/*
 * Drives the recording service the way a user does, then checks what reaches the database.
 * tapWalkRecording adds an accelerometer and links the chosen sensor names to label 1, opens the
 * home screen and taps the first label. tapWalk passes each start intent the tap produces to one
 * ServiceController, so later taps reach the running service. Tests feed readings through
 * Robolectric shadows: sensor events, simulated GPS fixes and WiFi scan broadcasts. Rows appear
 * only after the second tap, which is followed by the wake lock being released and the service
 * stopping itself.
 */
package com.zenrinex.activitylog;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Pair;
import android.widget.GridView;

import com.zenrinex.activitylog.service.ServiceLauncher;
import com.zenrinex.activitylog.service.ServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingTest extends AppTestBase {

    private HomeActivity home;
    /**
     * Stays null until the first tap builds the service; every later tapWalk reuses it.
     */
    private ServiceController<ServiceManager> service;
    private Sensor accelerometer;

    /** Walk records these; the home screen is open, and Walk is tapped, starting the service. */
    private void tapWalkRecording(String... sensors) {
        // The accelerometer is added before the home screen opens so it is on the device when
        // recording starts.
        accelerometer = SensorsTest.addSensor(app, Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        for (String sensor : sensors) {
            // Each row links a sensor name to label 1, and counts() reads back that same id.
            db().insertLabelSensor(1, sensor);
        }
        home = start(HomeActivity.class, null);
        tapWalk();
    }

    /** Taps Walk and hands the started intent to the service, as the system would. */
    private void tapWalk() {
        ((GridView) home.findViewById(R.id.gridViewLabels)).getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceManager.class.getName(), started.getComponent().getClassName());
        // The service is created only once, so a second tap sends a new start command to the same
        // instance instead of a fresh one.
        if (service == null) {
            service = Robolectric.buildService(ServiceManager.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
    }

    private void sendAccelerometerEvents(int count) {
        for (int i = 0; i < count; i++) {
            // The x value is the loop index, so the first event carries [0, 9.8, 0] and is stored
            // as "[0.0,9.8,0.0]".
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer)
                            .setValues(new float[]{i, 9.8f, 0f}).setTimestamp(System.nanoTime()).build());
        }
    }

    private List<Pair<String, Long>> counts() {
        // Returns one (sensor name, row count) pair per recorded sensor for id 1.
        return db().getStatusSensorReadingCount(1);
    }

    @Test
    public void recordsChosenSensorsGpsAndWifiThenFlushesWhenTheStatusCloses() throws Exception {
        // GPS and WiFi are switched on before the tap, so the service sets up both when recording
        // starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<ScanResult>();
        for (String ssid : new String[]{"home", "office"}) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            scan.add(result);
        }
        tapWalkRecording("Accelerometer", "GPS", "WiFi");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The two clock readings bracket the sensor events, so the stored times can be checked to
        // fall between them.
        long beforeSensor = System.currentTimeMillis();
        sendAccelerometerEvents(3);
        long afterSensor = System.currentTimeMillis();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setTime(123456L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Each broadcast starts the next scan, which Robolectric answers at once while there are
        // results: the second scan finds none, which ends the loop here.
        shadowOf(Looper.getMainLooper()).idle();
        // Two results, so one scan yields two WiFi rows.
        shadowOf(wifi).setScanResults(scan);
        long beforeWifi = System.currentTimeMillis();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs one main-looper task, which handles the broadcast sent above.
        shadowOf(Looper.getMainLooper()).runOneTask();
        long afterWifi = System.currentTimeMillis();
        // Empty results make the follow-up scan find nothing, so the idle below stops.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        shadowOf(Looper.getMainLooper()).idle();
        // While the status is open, readings are held back and nothing is written.
        assertEquals(0, db().dataCount());

        // The second tap on Walk closes the status, and the held readings are written.
        tapWalk();
        waitFor(() -> counts().size() == 3);
        // Three accelerometer events, one GPS fix and two scan results give 3, 1 and 2 rows, in
        // this order.
        assertEquals(Arrays.asList(Pair.create("Accelerometer", 3L), Pair.create("GPS", 1L),
                Pair.create("WiFi", 2L)), counts());
        List<String> values = new ArrayList<String>();
        List<Long> times = new ArrayList<Long>();
        // Rows come back in the order the asserts expect: 0 to 2 accelerometer, 3 GPS, 4 and 5
        // WiFi.
        DatabaseHelper.SensorDataCursor cursor = db().queryAllSensorData(0);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(cursor.getSensorData().getValue());
            times.add(cursor.getSensorData().getTimeStamp());
        }
        cursor.close();
        assertEquals("[0.0,9.8,0.0]", values.get(0));
        assertTrue(values.get(3), values.get(3).contains("35.68"));
        assertTrue(values.get(4), values.get(4).contains("\"home\""));
        // Each row holds the time its reading was taken, in epoch milliseconds.
        assertEquals(123456L, (long) times.get(3));
        // The GPS row is skipped here because it keeps the fix's own time, 123456, checked above.
        // The other rows must fall inside the window of the clock readings taken around their
        // sends.
        for (int row : new int[]{0, 1, 2, 4, 5}) {
            long before = row < 3 ? beforeSensor : beforeWifi;
            long after = row < 3 ? afterSensor : afterWifi;
            assertTrue(row + ": " + times.get(row), times.get(row) >= before && times.get(row) <= after);
        }

        // The wake lock taken at the start is released once the status closes, and the service
        // stops itself.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bufferIsWrittenInOneTransactionPastAThousandReadings() throws Exception {
        // This test checks the flush threshold: 1000 buffered readings stay unwritten, even after
        // a pause.
        tapWalkRecording("Accelerometer");
        sendAccelerometerEvents(1000);
        Thread.sleep(200);
        assertEquals(0, db().dataCount());

        // Reading 1001 crosses the threshold, and all 1001 rows arrive together.
        sendAccelerometerEvents(1);
        waitFor(() -> db().dataCount() == 1001);

        // Two more readings stay under the threshold. Closing the status writes them, giving 1003.
        sendAccelerometerEvents(2);
        tapWalk();
        waitFor(() -> db().dataCount() == 1003);
    }

    @Test
    public void disabledGpsAndWifiAreReportedAndRecordNothing() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With GPS disabled, the service shows a toast and registers no location listener.
        tapWalkRecording("GPS");
        assertEquals("GPS is disabled in your device. Please enable GPS from device settings.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().isEmpty());

        // The WiFi row is added only after the service is running. A second start command, with
        // start id 2, makes it report WiFi as disabled as well.
        db().insertLabelSensor(1, "WiFi");
        service.startCommand(0, 2);
        assertEquals("WiFi is disabled in your device. Please enable WiFi from device settings.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOffWithAnOpenStatusSchedulesTheRestartThroughServiceLauncher() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tapWalkRecording("Accelerometer", "GPS");
        long now = System.currentTimeMillis();
        // Turning the screen off while a status is open must schedule a restart.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The wake-up alarm must fire between 0.5 and 2 seconds after the broadcast.
        assertTrue(alarm.getTriggerAtMs() - now >= 500 && alarm.getTriggerAtMs() - now <= 2000);
        assertEquals(ServiceLauncher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm runs ServiceLauncher, which starts ServiceManager again.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceManager.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Destroying the service releases its receivers and the location client.
        service.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }
}
