/*
 * Broadcast receiver whose handler only reads the incoming intent's action; the class also
 * publishes a preferences store name and two notification-related key names as constants.
 */
package com.zenrinex.activitylog.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {
    public static final String TAG = "EventReceiver";

    public static final String NOTIFICATION_PREFS_NAME = "NotificationPrefs";
    public static final String USER_TOOK_ACTION_ON_NOTIFICATION = "UserTookNotificationOnAction";
    public static final String LAST_TIME_USER_TOOK_ACTION_ON_NOTIFICATION = "lastTimeUserTookActionOnNotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
    }
}
