/*
 * Shows the fixed details of one sensor and, while the screen is in the foreground, the values of
 * its latest reading. The sensor name comes in the arguments, and onCreate matches it against the
 * device's sensors. onCreateView writes the details and keeps the values view. onResume and
 * onPause register and unregister this fragment as the listener, and onSensorChanged rewrites the
 * values view for each event.
 */
package com.zenrinex.activitylog;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Arrays;

/**
 * Shows one sensor's details, and its latest reading while the screen is open.
 */
public class SensorFragment extends SherlockFragment implements SensorEventListener {

    /**
     * Bundle key for the sensor name passed in through newInstance.
     */
    private static final String ARG_SENSOR_NAME = "sensorName";

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private TextView mTextViewSensorValues;

    /**
     * The name goes into the arguments bundle, which the system keeps and gives back when it
     * recreates the fragment.
     */
    public static SensorFragment newInstance(String sensorName) {
        Bundle args = new Bundle();
        args.putString(ARG_SENSOR_NAME, sensorName);

        SensorFragment fragment = new SensorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String sensorName = getArguments().getString(ARG_SENSOR_NAME);
        getActivity().setTitle(sensorName);

        // The sensor is found by its exact name, as ServiceManager finds a label's sensors.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Every sensor type is searched, and the loop stops at the first exact name match, so if
        // two sensors share a name this screen always shows the first one in the list.
        for (Sensor sensor : mSensorManager.getSensorList(Sensor.TYPE_ALL)) {
            if (sensor.getName().equals(sensorName)) {
                mSensor = sensor;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sensor, parent, false);

        TextView textViewSensorInfo = (TextView) v.findViewById(R.id.textViewSensorInfo);
        // These details are written once for each view that is built, while the changing values go
        // to a separate view.
        textViewSensorInfo.setText("Name: " + mSensor.getName()
                + "\nVendor: " + mSensor.getVendor()
                + "\nType: " + mSensor.getType()
                + "\nMaximum range: " + mSensor.getMaximumRange()
                + "\nResolution: " + mSensor.getResolution()
                + "\nPower: " + mSensor.getPower() + " mA");
        mTextViewSensorValues = (TextView) v.findViewById(R.id.textViewSensorValues);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events come at the UI rate only between onResume and onPause, so the sensor does not
        // report while the screen is hidden.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes the listener from every sensor it was registered for, which here is only
        // the one.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The whole values array is shown in its list form, e.g. "[0.1, 9.8, 0.3]" for a
        // three-axis reading.
        mTextViewSensorValues.setText(Arrays.toString(event.values));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
