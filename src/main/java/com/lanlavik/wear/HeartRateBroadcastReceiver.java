/*
 * Each alarm or direct broadcast creates a fresh receiver. It connects a Wearable API client and
 * starts a raw heart rate read with a 30 second timeout. When the reader reports a beat through
 * the Listener callback, the receiver reads the charging state from the battery intent and posts a
 * watch notification only when not charging. It then writes the beat, with the charging flag, as a
 * data item keyed by its timestamp, and the write's result callback disconnects the client.
 * onReceive must run first because it sets mContext, mClient and mLatch, which the later callbacks
 * read.
 */
package com.lanlavik.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.lanlavik.common.Beat;
import com.lanlavik.common.Constants;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A broadcast receiver that gets a call every two minutes to read heart rate.
 * It displays the heart rate reading on the watch and syncs the data to the phone.
 */
public class HeartRateBroadcastReceiver extends BroadcastReceiver implements
        RawSensorHeartRateReader.Listener {

    private static final String TAG = "HeartRateBR";

    /**
     * Upper bound on waiting for the data item write; after it the result callback still runs,
     * with a timeout status.
     */
    private static final int SYNC_TIMEOUT_MILLIS = 15000;
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms between inexact alarm firings.
     */
    private static final int INTERVAL_MILLIS = 2 * 60 * 1000;
    /**
     * Longest the reader waits before reporting whatever it has, possibly a beat with rate -1.
     */
    private static final int SENSOR_TIMEOUT_MILLIS = 30 * 1000;

    private GoogleApiClient mClient;
    private CountDownLatch mLatch;
    private RawSensorHeartRateReader mHeartRateReader;

    private Context mContext;

    /**
     * Schedules the repeating recording alarm, replacing any earlier one. The intent carries no
     * extras and always uses request code 0, so the PendingIntent matches each time and cancel
     * removes the previous alarm instead of stacking a second one.
     */
    public static void startPeriodicRecording(Context context) {
        Log.d(TAG, "Starting alarm for periodic heart rate recording");
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClass(context, HeartRateBroadcastReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarm.cancel(pIntent);
        // ELAPSED_REALTIME does not wake the device, and a trigger time of 0 is already past, so
        // the first firing comes as soon as the system allows.
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0, INTERVAL_MILLIS, pIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept because the reader calls back later and the callbacks need a context for the
        // battery check and the notification.
        mContext = context;
        mLatch = new CountDownLatch(1);

        mClient =  new GoogleApiClient.Builder(context).addApi(Wearable.API)
                .useDefaultAccount().build();
        mClient.connect();

        // Passing the extras lets REPORT_HEART_RATE_IMMEDIATELY, set by WearService, reach the
        // reader.
        mHeartRateReader = new RawSensorHeartRateReader(context, this, intent.getExtras());
        // With no sensor, no timeout is posted and the listener is never called. If only
        // registration fails, the timeout still reports a beat with rate -1.
        if (!mHeartRateReader.startSensor(SENSOR_TIMEOUT_MILLIS)) {
            Log.d(TAG, "Error starting heart rate sensor.");
        }
    }

    @Override
    public void onHeartRateChanged(Beat beat) {
        // Find out if the watch is charging; the flag is sent along with the synced beat.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver makes this return the current sticky battery intent without registering
        // anything.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);
        boolean isCharging = false;
        if (batteryStatus != null) {
            // How are we charging?
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean usbCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
            boolean acCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);
            boolean wirelessCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
            isCharging = usbCharge || acCharge || wirelessCharge;
        }
        Log.d(TAG, "onHeartRateChanged " + beat.toString() + " isCharging=" + isCharging);

        if (!isCharging) {
            WearNotificationActivity.postBeat(mContext, beat);
        }

        // The charging flag can only be set through the constructor, so the beat is rebuilt with
        // the same timestamp, rate, accuracy and sub-beats.
        beat = new Beat(beat.mTimestamp, beat.mHeartRate, beat.mAccuracy, isCharging, beat.mSubBeats);
        syncToMobile(beat);
    }

    private void syncToMobile(final Beat beat) {
        // Appending the timestamp gives each beat its own data item path. A beat with the same
        // timestamp overwrites the earlier item.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(Constants.HEART_RATE_URI +
                beat.mTimestamp);
        beat.toDataMap(dataMapRequest.getDataMap());
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        com.google.android.gms.common.api.PendingResult<DataApi.DataItemResult> pendingResult =
                Wearable.DataApi.putDataItem(mClient, request);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                if (result.getStatus().isSuccess()) {
                    Log.d(TAG, "Syncing succeeded: " + result.getDataItem().getUri());
                } else {
                    Log.d(TAG, "Syncing failed " + result.getStatus());
                }
                // Runs on success, failure or timeout alike, so the client is disconnected in
                // every case where a result arrives.
                mLatch.countDown();
                mClient.disconnect();
            }
        }, SYNC_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }
}
