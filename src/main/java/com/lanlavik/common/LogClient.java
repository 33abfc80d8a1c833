/*
 * Write-only ApiClient that logs each beat's timestamp and heart rate. Reading throws
 * UnsupportedOperationException, so it can only be the destination of a sync.
 */
package com.lanlavik.common;

import android.util.Log;

import java.util.Collection;

public class LogClient implements ApiClient {
  private static final String TAG = "LogClient";

  @Override
  public Collection<Beat> getBeats(long startTimeMillis, long endTimeMillis) {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public void putBeat(Beat beat) {
    Log.i(TAG, "timestamp: " + beat.mTimestamp + "\t heartRate: " + beat.mHeartRate);
  }
}
