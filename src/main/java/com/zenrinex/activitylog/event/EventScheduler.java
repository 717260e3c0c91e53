/*
 * Schedules alarms through one lazily created wrapper around the system AlarmManager, using
 * wall-clock time that wakes the device, either one-shot or repeating. scheduleNextEvent builds a
 * broadcast aimed at ServiceLauncher and arms a one-shot alarm one second ahead, so that receiver
 * starts ServiceManager again.
 */
package com.zenrinex.activitylog.event;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenrinex.activitylog.service.ServiceLauncher;

import java.util.Calendar;

public class EventScheduler {
    private static final String TAG = "EventScheduler";

    private AlarmManager alarmManager = null;
    /**
     * Created on the first getInstance call and then kept, so contexts passed to later calls are
     * not used.
     */
    private static EventScheduler instance = null;

    /**
     * Returns the shared EventScheduler, creating it on first use.
     * @param context context used to obtain the alarm service
     */
    public static EventScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new EventScheduler(context);
        }

        return instance;
    }

    private EventScheduler(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void set(long startTimeMillis, long intervalMillis, PendingIntent pendingIntent) {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTimeMillis, intervalMillis, pendingIntent);
    }

    public void set(long timeInMillis, PendingIntent pendingIntent) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }

    public void cancel(PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleNextEvent(Context context){

        Intent launcherIntent = new Intent(context,ServiceLauncher.class);
        launcherIntent.setAction("CustomAction");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, and
        // AlarmManager.set replaces an alarm already set for it, so repeated calls keep a single
        // pending alarm.
        PendingIntent launcherOperation = PendingIntent.getBroadcast(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar nextEventTime = Calendar.getInstance();
        // Example: called at 1,000,000 ms, the alarm is set for 1,001,000 ms.
        nextEventTime.add(Calendar.SECOND, 1);

        EventScheduler.getInstance(context).set(nextEventTime.getTimeInMillis(), launcherOperation);

    }
}
