/*
 * Hands data-layer changes to a Sync instance that, from onCreate, listens on START_RECORDING_URI.
 * For each such event it broadcasts straight to HeartRateBroadcastReceiver with the immediate
 * flag, so that read reports at the first nonzero reading. It then re-arms the periodic alarm.
 */
package com.lanlavik.wear;

import android.content.Intent;
import android.util.Log;

import com.lanlavik.common.Constants;
import com.lanlavik.common.Sync;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Listens for data layer events and starts heart rate recording when asked to.
 */
public class WearService extends WearableListenerService {
    private static final String TAG = "HeartWearService";

    private Sync mSync;

    @Override
    public void onCreate() {
        super.onCreate();
        mSync = new Sync(this, "WearService", true);
        mSync.listen(Constants.START_RECORDING_URI, new OnStartRecording());
        mSync.connect();
    }

    @Override
    public void onDestroy() {
        // Disconnects before the superclass teardown, mirroring the connect in onCreate.
        mSync.disconnect();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        mSync.onDataChanged(dataEvents);
    }

    private class OnStartRecording implements Sync.Listener {
        @Override
        public void handle(DataEvent de) {
            Intent intent = new Intent();
            intent.setClass(WearService.this, HeartRateBroadcastReceiver.class);
            // Makes the reader finish at its first nonzero reading instead of collecting for ten
            // seconds.
            intent.putExtra(Constants.REPORT_HEART_RATE_IMMEDIATELY, true);
            Log.d(TAG, "Sending broadcast to start recording");
            sendBroadcast(intent);
            // Cancels and reschedules the alarm, so the two-minute cycle is restarted from this
            // request.
            HeartRateBroadcastReceiver.startPeriodicRecording(WearService.this);
        }
    }
}
