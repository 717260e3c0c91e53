/*
 * Checks the sensor list, sensor detail and help screens against sensors added to Robolectric's
 * SensorManager shadow. addSensor is shared with RecordingTest, which uses it to give the device
 * an accelerometer. The detail test keeps its ActivityController so it can pause the screen.
 * Pausing must remove the sensor listener that the screen registered while open.
 */
package com.zenrinex.activitylog;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SensorsTest extends AppTestBase {

    /** Adds a device sensor of this type and name. */
    static Sensor addSensor(Context context, int type, String name) {
        // Sensor has no public constructor, so the shadow builds one, names it and registers it
        // with the device.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    @Test
    public void sensorListShowsDeviceSensorsAndOpensOne() {
        addSensor(app, Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        addSensor(app, Sensor.TYPE_LIGHT, "Light");
        SensorListActivity activity = start(SensorListActivity.class, null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The two added sensors give two rows, in the order added, so row 1 is Light.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Light", ((TextView) list.getChildAt(1)).getText().toString());

        // Tapping a row opens SensorActivity with that sensor's name as the extra.
        shadowOf(list).performItemClick(1);
        Intent detail = nextStarted();
        assertEquals(SensorActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Light", detail.getStringExtra(SensorActivity.EXTRA_SENSOR_NAME));
    }

    @Test
    public void sensorDetailShowsItsPropertiesAndLatestReadingWhileOpen() {
        addSensor(app, Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        Sensor light = addSensor(app, Sensor.TYPE_LIGHT, "Light");
        shadowOf(light).setMaximumRange(1000f);
        // The activity is built directly with the Light extra so the test can keep the controller
        // and pause it later.
        ActivityController<SensorActivity> controller = Robolectric.buildActivity(SensorActivity.class,
                new Intent(app, SensorActivity.class).putExtra(SensorActivity.EXTRA_SENSOR_NAME, "Light")).setup();
        SensorActivity activity = controller.get();

        String info = ((TextView) activity.findViewById(R.id.textViewSensorInfo)).getText().toString();
        assertTrue(info, info.startsWith("Name: Light\nVendor: "));
        // The maximum range set above appears as 1000.0 between the type and resolution lines.
        assertTrue(info, info.contains("\nType: " + Sensor.TYPE_LIGHT + "\nMaximum range: 1000.0\nResolution: "));
        assertTrue(info, info.contains("\nPower: "));

        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The screen registers only one listener, and only for the sensor it shows.
        assertEquals(1, sensors.getListeners().size());
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), light));
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{42.5f}).build());
        // The latest reading's values are shown as a bracketed list.
        assertEquals("[42.5]", ((TextView) activity.findViewById(R.id.textViewSensorValues)).getText().toString());

        // Pausing unregisters the listener, so readings stop once the screen is no longer in
        // front.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void helpShowsHowToUseTheApp() {
        HelpActivity activity = start(HelpActivity.class, null);
        String help = ((TextView) activity.findViewById(R.id.textViewHelp)).getText().toString();
        // The help screen shows the help_text string resource unchanged.
        assertEquals(app.getString(R.string.help_text), help);
        assertTrue(help.contains("Tap a label"));
    }
}
