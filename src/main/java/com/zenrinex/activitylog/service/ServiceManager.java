/*
 * Background recorder that, while preferences hold an active status id, buffers readings for that
 * status's label and writes them to DatabaseManager in batches on short-lived threads. Sources are
 * device sensors matched by name, chained WiFi scans and Play services location fixes. Every start
 * command tears down the previous listeners, holds a partial wake lock, reloads the status and
 * registers again. On screen off it either arms the one-second restart alarm or stops; with no
 * status found it flushes the buffer, releases the wake lock and stops.
 */
package com.zenrinex.activitylog.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.zenrinex.activitylog.DatabaseManager;
import com.zenrinex.activitylog.event.EventScheduler;
import com.zenrinex.activitylog.model.SensorData;
import com.zenrinex.activitylog.model.Status;
import com.zenrinex.activitylog.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceManager extends Service implements SensorEventListener, LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{


    /**
     * Targets a fix every 5000 ms but accepts fixes as often as every 16 ms when they become
     * available sooner, at high-accuracy priority.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private final IBinder mBinder = new LocalBinder();

    private SensorManager mSensorManager;
    private WifiManager wifiManager;
    private PowerManager.WakeLock mWakeLock;
    private Handler handler;
    /**
     * Unsaved readings from sensors, WiFi and GPS; it is handed off as a copy and cleared once it
     * passes 1000 entries, or when no status is found.
     */
    private ArrayList<SensorData> events = new ArrayList<SensorData>();
    private Gson gson = new Gson();
    private LocationClient mLocationClient;
    private LocationManager mLocationManager;
    /**
     * True while scanResultReceiver is registered, so it is unregistered only then; unregistering
     * a receiver that is not registered throws IllegalArgumentException.
     */
    private Boolean isWiFiRegistered = false;
    BroadcastReceiver mScreenOffReceiver;
    /**
     * Read from preferences on each start; -1 means no active status, which ends both the
     * screen-off restart chain and the WiFi scan chain.
     */
    long mActiveStatusId;
    /**
     * Null while no status is loaded; every reading callback skips its data then.
     */
    private Status mStatus;

    @Override
    public void onCreate(){
        super.onCreate();

        handler = new Handler();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            mScreenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // On screen off with a status active, the service arms the alarm that restarts
                    // it about one second later through ServiceLauncher; that restart reruns
                    // onStartCommand and re-registers every listener.
                    if(mActiveStatusId != -1L)
                    {
                        EventScheduler.scheduleNextEvent(getApplicationContext());
                    }
                    else
                        stopSelf();
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mScreenOffReceiver, filter);
        }
        catch (Exception ignored) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class LocalBinder extends Binder {
        public ServiceManager getManager() {
            // Return this instance so clients can call public methods
            return ServiceManager.this;
        }
    }

    private void registerListener(Sensor input) {
        // SENSOR_DELAY_FASTEST delivers events as fast as the hardware allows, which is why
        // readings are buffered and written in large batches.
        mSensorManager.registerListener(this, input, SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void unregisterListener() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Runs on the first start and on every alarm restart; the teardown below keeps listeners, the
     * WiFi receiver and the location client from being registered twice.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        unregisterListener();
        if (isWiFiRegistered) {
            getApplicationContext().unregisterReceiver(scanResultReceiver);
            isWiFiRegistered = false;
        }
        if (mLocationClient != null)
            mLocationClient.disconnect();
        if (mWakeLock == null) {
            //mWakeLock specifies that we need to keep the CPU running
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        }
        // Wake locks count acquires by default, so acquiring only when not held keeps a single
        // release enough to free it.
        if (!mWakeLock.isHeld())
            mWakeLock.acquire();
        SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Defaults to -1 when the key is absent; a null status from the database ends the service
        // in the branch below.
        mActiveStatusId = prefs.getLong("activeStatusId", -1L);
        mStatus = DatabaseManager.get(getApplicationContext()).getStatus(mActiveStatusId);

        if (mStatus == null) {
            if (mWakeLock.isHeld())
                mWakeLock.release();
            if (events.size() > 0) {
                // The thread writes a snapshot, so clearing the shared list right after does not
                // remove the rows being saved.
                final ArrayList<SensorData> tempEvents = (ArrayList<SensorData>) events.clone();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.get(getApplicationContext()).insertSensorEvents(tempEvents);
                    }
                }).start();
                events.clear();
            }
            // onDestroy unregisters this receiver again inside its try block, where the resulting
            // exception is ignored.
            unregisterReceiver(mScreenOffReceiver);
            stopSelf();
            return START_STICKY;
        }

        // Names linked to the label; each is compared by exact string with every device sensor,
        // while "GPS" and "WiFi" start location and scan setup. Example: for ["GPS", "WiFi"], no
        // sensor matches unless one carries such a name, so only those two sources start.
        List<String> sensors = DatabaseManager.get(getApplicationContext()).getLabelSensors(mStatus.getLabelId());
        List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ALL);

        if (sensors != null) {
            for (String s : sensors) {
                for (Sensor sensor : list) {
                    if (sensor.getName().equals(s)) {
                        registerListener(sensor);
                    }
                }

                if (s.equals("GPS")) {
                    setUpLocationClientIfNeeded();
                    // With the GPS provider off, only a toast is shown; the client is created but
                    // not connected, so no fixes arrive until a later start finds GPS on.
                    if ( !mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        Toast.makeText(
                                getApplicationContext(),
                                "GPS is disabled in your device. Please enable GPS from device settings.",
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        mLocationClient.connect();
                    }
                }

                if (s.equals("WiFi")) {
                    if(!wifiManager.isWifiEnabled()){
                        Toast.makeText(getApplicationContext(),
                                "WiFi is disabled in your device. Please enable WiFi from device settings.",
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Registered on the application context to match the unregister calls in
                        // onStartCommand and onDestroy; the first scan then starts the chain
                        // continued in scanResultReceiver.
                        getApplicationContext().registerReceiver(scanResultReceiver, new IntentFilter(
                                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                        isWiFiRegistered = true;
                        runWifiScan();
                    }
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterListener();

        if (mWakeLock.isHeld())
            mWakeLock.release();

        try {
            if (isWiFiRegistered)
                getApplicationContext().unregisterReceiver(scanResultReceiver);
            isWiFiRegistered = false;
            unregisterReceiver(mScreenOffReceiver);
            if (mLocationClient != null)
                mLocationClient.disconnect();
        }
        catch (Exception ignored) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mStatus != null) {
            // Values are serialized with Gson and tagged with the current status id; the event's
            // nanosecond time is converted to epoch milliseconds here, when it is taken.
            events.add(new SensorData(mStatus.getId(), event.sensor.getName(), event.accuracy,
                gson.toJson(event.values), TimeUtil.getSensorTimestamp(event.timestamp)));
            // Checked after each add, so the flush happens at 1001 entries: with 1000 stored, the
            // next reading makes 1001, which are copied and cleared.
            if (events.size() > 1000) {
                final ArrayList<SensorData> tempEvents = (ArrayList<SensorData>) events.clone();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The batch is written only if a status is still loaded when the thread
                        // runs.
                        if (mStatus != null)
                            DatabaseManager.get(getApplicationContext()).insertSensorEvents(tempEvents);
                    }
                }).start();
                events.clear();
            }
        }
    }

    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                List<ScanResult> lst = wifiManager.getScanResults();

                // Each access point in the results becomes its own entry, serialized whole by Gson
                // and stamped with the time the results were received.
                for (ScanResult sr : lst) {
                    if (mStatus != null)
                        events.add(new SensorData(mStatus.getId(), "WiFi", 1,
                        gson.toJson(sr), System.currentTimeMillis()));
                }
            }
            // Each finished scan starts the next one while a status id is set, so scanning
            // continues until the receiver is unregistered.
            if (mActiveStatusId != -1L)
                runWifiScan();
        }
    };

    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(
                    getApplicationContext(), this, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mStatus != null)
            events.add(new SensorData(mStatus.getId(), "GPS", 1,
                gson.toJson(location), location.getTime()));
    }

    @Override
    public void onConnected(Bundle bundle) {
        mLocationClient.requestLocationUpdates(
                REQUEST,
                this);  // LocationListener
    }

    @Override
    public void onDisconnected() {
        // Do nothing
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Do nothing
    }

    private void runWifiScan() {
        // Scans only in the enabled state; otherwise the scan chain stops until a later start
        // registers the receiver again.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
            wifiManager.startScan();
    }

}
