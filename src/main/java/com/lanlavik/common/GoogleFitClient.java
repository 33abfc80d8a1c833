/*
 * Adapts the Google Fit History API to ApiClient: getBeats reads heart rate samples in a time
 * range, and putBeat inserts one sample. Both calls block on await for up to one minute, so they
 * must run off the main thread, as HeartRateSyncer's background task does. The GoogleApiClient is
 * passed in already built. The activity is used only to start resolution of a failed read, and the
 * context only to set the app package of the data source.
 */
package com.lanlavik.common;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class GoogleFitClient implements ApiClient {

  private Activity mActivity;
  private GoogleApiClient mClient;
  private Context mContext;

  private static final String TAG = "GoogleFitClient";

  public GoogleFitClient(Context context, GoogleApiClient client, Activity activity) {
    mContext = context;
    mClient = client;
    mActivity = activity;
  }

  @Override
  public Collection<Beat> getBeats(long startTimeMillis, long endTimeMillis) {
    DateFormat dateFormat = DateFormat.getDateInstance();
    Log.i(TAG, "Range Start: " + dateFormat.format(startTimeMillis));
    Log.i(TAG, "Range End: " + dateFormat.format(endTimeMillis));

    DataReadRequest readRequest = new DataReadRequest.Builder()
        .read(DataType.TYPE_HEART_RATE_BPM)
        .setTimeRange(startTimeMillis, endTimeMillis, TimeUnit.MILLISECONDS)
        .build();

    DataReadResult dataReadResult = Fitness.HistoryApi.readData(
        mClient, readRequest).await(1, TimeUnit.MINUTES);

    Log.i(TAG, "Result:" + dataReadResult);
    Log.i(TAG, "Status:" + dataReadResult.getStatus());
    Log.i(TAG, "Data sets:" + dataReadResult.getDataSets());
    Log.i(TAG, "Num data sets: " + dataReadResult.getDataSets().size());

    Collection<Beat> beats = null;
    // When the read failed with a resolvable status and an activity is present, the resolution UI
    // is started with request code 0, and null is returned for this call.
    if (dataReadResult.getStatus().hasResolution() && (mActivity != null)) {
      try {
        dataReadResult.getStatus().startResolutionForResult(mActivity, 0);
      } catch (IntentSender.SendIntentException e) {
        Log.i(TAG, "Could not send intent.", e);
      }
    } else if (!dataReadResult.getDataSets().isEmpty()) {
      // Only the first data set is read; points in any further sets are ignored.
      DataSet ds = dataReadResult.getDataSets().get(0);

      beats = new ArrayList<>();
      for (DataPoint dp : ds.getDataPoints()) {
        long timestamp = dp.getStartTime(TimeUnit.MILLISECONDS);
        // The first field of the heart rate data type holds the bpm value.
        Field field = dp.getDataType().getFields().get(0);
        float heartRate = dp.getValue(field).asFloat();
        boolean isCharging = false;

        // Accuracy is set to 0 and charging to false; neither is taken from the read data.
        Beat beat = new Beat(
            timestamp,
            heartRate,
            0,
            isCharging);

        beats.add(beat);
      }
    }

    return beats;
  }

  @Override
  public void putBeat(Beat hr) throws IOException {
    Log.d(TAG, "Writing to GFit: " + hr.mTimestamp + "," + hr.mHeartRate + "," + hr.mAccuracy);

    DataSource dataSource = new DataSource.Builder()
        .setAppPackageName(mContext)
        .setDataType(DataType.TYPE_HEART_RATE_BPM)
        .setName("Heart - heart rate")
        .setType(DataSource.TYPE_RAW)
        .build();
    DataSet dataSet = DataSet.create(dataSource);
    // Each point covers the minute ending at the beat's timestamp. For example, a beat at 120000
    // ms spans 60000 to 120000 ms, so reading it back through getBeats, which uses the start time,
    // gives 60000 ms.
    DataPoint dp = dataSet.createDataPoint()
        .setTimeInterval(hr.mTimestamp - 60000, hr.mTimestamp, TimeUnit.MILLISECONDS)
        .setFloatValues(hr.mHeartRate);
    dataSet.add(dp);

    Status insertStatus = Fitness.HistoryApi.insertData(mClient, dataSet)
        .await(1, TimeUnit.MINUTES);

    // A failed or timed-out insert is raised as an IOException, which stops HeartRateSyncer from
    // writing the remaining beats.
    if (!insertStatus.isSuccess()) {
      throw new IOException("There was a problem inserting the dataset: " + insertStatus.toString());
    } else {
      Log.d(TAG, "Data successfully inserted: " + insertStatus.toString());
    }
  }
}
