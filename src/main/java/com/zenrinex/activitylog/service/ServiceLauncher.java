/*
 * Alarm-driven receiver that, on any broadcast it gets, starts ServiceManager through the
 * application context, whose onStartCommand then reloads the active status.
 */
package com.zenrinex.activitylog.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceLauncher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent service = new Intent(context.getApplicationContext(), ServiceManager.class);
        context.getApplicationContext().startService(service);
    }

}
