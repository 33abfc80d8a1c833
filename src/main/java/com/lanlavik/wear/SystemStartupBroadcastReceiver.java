package com.lanlavik.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A broadcast receiver that starts periodic heart rate recording on system startup.
 */
public class SystemStartupBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemStartupBroadcastR";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "System rebooted, starting periodic heart rate measurement.");
        // Alarms do not survive a reboot, so the periodic schedule is set up again here.
        HeartRateBroadcastReceiver.startPeriodicRecording(context);
    }
}
