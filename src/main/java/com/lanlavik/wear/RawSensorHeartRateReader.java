/*
 * Listens to the default heart rate sensor and records a sub-beat whenever a nonzero reading
 * differs from the previous one. It reports one Beat to the Listener from finish. finish is
 * triggered either by the timeout posted on the handler or by a nonzero reading arriving at least
 * ten seconds after the first sensor event, or by the first nonzero reading in immediate mode. The
 * timeout reports only if finish has not already run. Sensor events and the handler timeout are
 * separate entry points, so state access is synchronized on the instance.
 */
package com.lanlavik.wear;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanlavik.common.Beat;
import com.lanlavik.common.Constants;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * Reads the wearable device's heart rate sensor and returns a result. The result
 * is a heart rate in Beats Per Minute. The raw sub-beats keep the sensor's own
 * timestamps instead of Unix epoch timestamps.
 */
public class RawSensorHeartRateReader implements SensorEventListener {
    private static final String TAG = "RSensorHeartRateReader";
    /**
     * Timestamps below this value are replaced by the current time. For example, a sensor stamp of
     * 5,000,000,000,000 ns falls below it.
     */
    private static final long ABSURDLY_SMALL_TIMESTAMP_NANOS = 31536000000000000L;
    /**
     * The window is measured from the first sensor event, not from startSensor, so readings that
     * start late still get ten seconds.
     */
    private static final long MIN_SENSOR_INTERVAL_MILLIS = 10000;

    /**
     * Wall-clock time of the first event in the current session; 0 means none yet, and startSensor
     * resets it.
     */
    private long mFirstSensorReadTime;

    public interface Listener {
        void onHeartRateChanged(Beat beat);
    }

    private SensorManager mSensorManager;
    private Sensor mHeartRateSensor;
    private Listener mListener;
    private ArrayList<Beat> mBeats;
    private Handler mHandler;
    private Bundle mExtras;

    private boolean mListening;
    /**
     * Set by finish so that a later timeout does not report a second beat.
     */
    private boolean mResultReported;

    public RawSensorHeartRateReader(Context context, Listener listener, Bundle extras) {
        mListener = listener;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mHeartRateSensor =
                mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        // Binds to the looper of the constructing thread, which is where the timeout runnable
        // runs.
        mHandler = new Handler();
        mExtras = extras;

        if (mHeartRateSensor ==  null) {
            Log.d(TAG, "heart rate sensor is null");
        }
    }

    /**
     * Resets session state, posts the timeout, then registers with a max report latency of 0 so
     * events are not batched. Returns false when no sensor exists, in which case no timeout is
     * posted, or when registration fails.
     */
    public synchronized boolean startSensor(long timeoutMillis) {
        Log.d(TAG, "Starting sensor, immediate=" + isImmediate());
        boolean sensorStarted = false;
        if (mHeartRateSensor != null) {
            mListening = true;
            mFirstSensorReadTime = 0;
            mResultReported = false;
            mBeats = Lists.newArrayList();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs outside any synchronized method, so it takes the lock
                    // itself before checking and finishing.
                    synchronized (RawSensorHeartRateReader.this) {
                        if (!mResultReported) {
                            if (mBeats.isEmpty()) {
                                Log.i(TAG, "Timeout while waiting for heart rate sensor.");
                            }
                            finish();
                        }
                    }
                }
            }, timeoutMillis);
            sensorStarted = mSensorManager.registerListener(
                    this,
                    mHeartRateSensor,
                    SensorManager.SENSOR_DELAY_NORMAL,
                    0);
        }
        return sensorStarted;
    }

    /**
     * Safe to call repeatedly because mListening is checked first; finish always calls it.
     */
    public synchronized void stopSensorIfActive() {
        if (!mListening) {
            return;
        }
        Log.d(TAG, "Stopping sensor");
        mListening = false;
        mSensorManager.unregisterListener(this, mHeartRateSensor);
    }

    private synchronized Beat getLastSubBeat() {
        // Throws IllegalStateException on an empty list, so every caller checks mBeats first.
        Preconditions.checkState(!mBeats.isEmpty());
        return mBeats.get(mBeats.size() - 1);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // Any event starts the window, including one with a zero value.
        if (mFirstSensorReadTime == 0) {
            mFirstSensorReadTime = System.currentTimeMillis();
        }

        // A value of zero means there is no reading.
        if (event.values[0] > 0) {
            // Only changes are kept: readings 72, 72, 75 give two sub-beats, 72 and 75, each with
            // the raw event timestamp in nanoseconds.
            if (mBeats.isEmpty() || event.values[0] != getLastSubBeat().mHeartRate) {
                Log.d(TAG, "heart rate changed, "
                        + event.timestamp + ", "
                        + event.accuracy + ", "
                        + event.values[0]);
                Beat subBeat = new Beat(event.timestamp, event.values[0], event.accuracy, false);
                mBeats.add(subBeat);
            }

            // Checked only on nonzero readings. With the first event at time t, a reading at t +
            // 9.9 s keeps listening and one at t + 10 s finishes.
            boolean exceededInterval = (System.currentTimeMillis() - mFirstSensorReadTime >=
                    MIN_SENSOR_INTERVAL_MILLIS);

            if (exceededInterval || isImmediate()) {
                finish();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "heart rate sensor accuracy changed: " + accuracy);
    }

    private boolean isImmediate() {
        return mExtras != null &&
            mExtras.getBoolean(Constants.REPORT_HEART_RATE_IMMEDIATELY, false);
    }

    /**
     * With readings, the beat takes the last sub-beat's rate and accuracy, a converted timestamp
     * and a copy of every sub-beat.
     */
    private synchronized void finish() {
        Beat beat;
        if (mBeats.isEmpty()) {
            // A rate of -1 marks a failed read; postBeat and showBeat ignore non-positive rates.
            beat = new Beat(System.currentTimeMillis(), -1.0F, 0, false);
        } else {
            Beat lastSubBeat = getLastSubBeat();
            beat = new Beat(rawSensorTimestampToUnixEpoch(lastSubBeat.mTimestamp),
                    lastSubBeat.mHeartRate, lastSubBeat.mAccuracy, false,
                    ImmutableList.copyOf(mBeats));
        }
        // Called synchronously while holding the lock, so the receiver's notification and data
        // sync run inside this call.
        mListener.onHeartRateChanged(beat);
        mResultReported = true;
        stopSensorIfActive();
        // The list handed to the listener is an immutable copy, so clearing the field does not
        // affect it.
        mBeats = null;
    }

    /**
     * Treats the value as nanoseconds since the epoch and divides by 1,000,000. For example,
     * 1,500,000,000,000,000,000 ns becomes 1,500,000,000,000 ms.
     */
    private long rawSensorTimestampToUnixEpoch(long timestampNanos) {
        // Guard against apparently impossible timestamps by falling back to the current time.
        return (timestampNanos < ABSURDLY_SMALL_TIMESTAMP_NANOS) ? System.currentTimeMillis() :
                timestampNanos / 1000000;
    }
}
