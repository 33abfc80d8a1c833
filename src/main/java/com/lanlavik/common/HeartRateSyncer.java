/*
 * Copies beats from one ApiClient to another on a background AsyncTask: it reads the whole range
 * first, then writes each beat in order. The task is already started when sync returns it.
 * Completion is marked only by a log line, and the result is not used.
 */
package com.lanlavik.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Collection;

public class HeartRateSyncer {
  private static final String TAG = "HeartRateSyncer";

  public static AsyncTask sync(ApiClient from,
                               ApiClient to,
                               long beginMillis,
                               long endMillis) {
    // AsyncTask requires execute() to be called on the main thread, so sync must be called there
    // too.
    return new SyncHeartRateTask(from, to, beginMillis, endMillis).execute();
  }

  private static class SyncHeartRateTask extends AsyncTask<Void, Void, Collection<Beat>> {
    private ApiClient mFrom;
    private ApiClient mTo;
    private long mBeginMillis;
    private long mEndMillis;

    public SyncHeartRateTask(ApiClient from,
                             ApiClient to,
                             long beginMillis,
                             long endMillis) {
      super();

      mFrom = from;
      mTo = to;
      mBeginMillis = beginMillis;
      mEndMillis = endMillis;
    }

    @Override
    protected Collection<Beat> doInBackground(Void... voids) {
      Collection<Beat> beats = null;
      try {
        beats = mFrom.getBeats(mBeginMillis, mEndMillis);
        // The source returns null when it has no data
        if (beats != null) {
          for (Beat b : beats) {
            mTo.putBeat(b);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        beats = null;
      }

      return beats;
    }

    @Override
    protected void onPostExecute(Collection<Beat> result) {
      Log.i(TAG, "Finished syncing");
    }
  }

}
