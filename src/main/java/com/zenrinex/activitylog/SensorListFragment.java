/*
 * Lists the names of the device's sensors, read once from SensorManager in onCreate, through a
 * plain string adapter. A tap starts SensorActivity and passes the chosen name as an extra. On
 * that screen SensorFragment finds the sensor again by an exact match on the name.
 */
package com.zenrinex.activitylog;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's sensors by name; a tap opens the sensor's details.
 */
public class SensorListFragment extends SherlockListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.sensors);

        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);
        List<String> sensorNames = new ArrayList<String>();
        // Rows keep the order the system gives. Two sensors with the same name become two rows,
        // but both open the first sensor with that name.
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            sensorNames.add(sensor.getName());
        }

        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, sensorNames));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), SensorActivity.class);
        // The name is sent rather than a position, because the detail screen searches for the
        // sensor by its name.
        i.putExtra(SensorActivity.EXTRA_SENSOR_NAME, (String) getListAdapter().getItem(position));
        startActivity(i);
    }
}
