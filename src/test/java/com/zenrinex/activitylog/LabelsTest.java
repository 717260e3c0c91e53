/*
 * Tests the label list and the label editor against the seeded Walk, Run and Sit labels. The list
 * test checks the new-label and edit intents, a delete that also clears the label's sensors, and a
 * reload when a result comes back. The editor tests check that an empty name is refused, that the
 * name is trimmed, that checked sensors are saved, and that editing updates the label in place and
 * replaces its sensors.
 */
package com.zenrinex.activitylog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrinex.activitylog.model.Label;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabelsTest extends AppTestBase {

    @Test
    public void labelListOpensNewAndEditDeletesAndReloads() {
        // Run gets a sensor link so the delete below can be seen to remove it too.
        db().insertLabelSensor(2, "GPS");
        LabelListActivity activity = start(LabelListActivity.class, null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.menu_item_new_label);
        ShadowActivity.IntentForResult newLabel = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LabelActivity.class.getName(), newLabel.intent.getComponent().getClassName());
        // The new-label intent carries no id, and that is what marks it as new.
        assertFalse(newLabel.intent.hasExtra(LabelActivity.EXTRA_LABEL_ID));

        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Row 1 is Run, whose cursor id is the label id 2.
        assertEquals(2, edit.getLongExtra(LabelActivity.EXTRA_LABEL_ID, -1));

        // Long-pressing row 1 deletes label 2 together with its GPS link, leaving two rows.
        assertTrue(chooseContextItem(activity, R.id.menu_item_delete_label, list, 1));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, db().getLabel(2));
        assertEquals(Collections.emptyList(), db().getLabelSensors(2));

        db().saveLabel(new Label("Cycle"));
        // The list reloads on the result, so the label added directly shows up and the count is
        // back to 3.
        shadowOf(activity).receiveResult(newLabel.intent, Activity.RESULT_OK, null);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void labelEditSavesNameSensorsAndBitmaps() {
        // Without an id extra the editor opens as a new label.
        LabelActivity activity = start(LabelActivity.class, null);
        assertEquals("New label", activity.getTitle().toString());
        ListView sensors = (ListView) activity.findViewById(R.id.listViewSensorList);
        assertEquals("GPS", ((CheckBox) sensors.getChildAt(0)).getText().toString());
        assertEquals("WiFi", ((CheckBox) sensors.getChildAt(1)).getText().toString());

        ((CheckBox) sensors.getChildAt(1)).setChecked(true);
        // With an empty name the save is refused with a toast, nothing is stored and the screen
        // stays open.
        activity.findViewById(R.id.buttonSave).performClick();
        assertEquals("label is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(3, db().getLabels().size());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.editTextName)).setText("  Cycle ");
        // The surrounding spaces are trimmed, so the label is saved as "Cycle".
        activity.findViewById(R.id.buttonSave).performClick();
        // Index 3 is the first label after the three seeded ones.
        Label cycle = db().getLabels().get(3);
        assertEquals("Cycle", cycle.getName());
        assertEquals(Arrays.asList("WiFi"), db().getLabelSensors(cycle.getId()));
        assertNotNull(cycle.getBitmapActive());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editingRenamesTheLabelReplacesItsSensorsAndUpReturnsToTheList() {
        db().insertLabelSensor(1, "GPS");
        LabelActivity activity = start(LabelActivity.class,
                new Intent(app, LabelActivity.class).putExtra(LabelActivity.EXTRA_LABEL_ID, 1L));
        assertEquals("Edit label", activity.getTitle().toString());
        EditText name = (EditText) activity.findViewById(R.id.editTextName);
        assertEquals("Walk", name.getText().toString());
        ListView sensors = (ListView) activity.findViewById(R.id.listViewSensorList);
        CheckBox gps = (CheckBox) sensors.getChildAt(0);
        assertTrue(gps.isChecked());

        gps.setChecked(false);
        ((CheckBox) sensors.getChildAt(1)).setChecked(true);
        name.setText("Stroll");
        activity.findViewById(R.id.buttonSave).performClick();
        // The count stays at 3 because saving an existing label updates it rather than adding one.
        assertEquals(3, db().getLabels().size());
        assertEquals("Stroll", db().getLabel(1).getName());
        // The sensor links are replaced, so GPS is gone and only WiFi is left.
        assertEquals(Arrays.asList("WiFi"), db().getLabelSensors(1));

        activity = start(LabelActivity.class,
                new Intent(app, LabelActivity.class).putExtra(LabelActivity.EXTRA_LABEL_ID, 1L));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up starts the label list and finishes the editor.
        assertEquals(LabelListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
