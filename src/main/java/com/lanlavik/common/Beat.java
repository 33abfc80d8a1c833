/*
 * Immutable heart rate sample that converts to and from a Wear DataMap, byte arrays and Bundles,
 * and to JSON. Byte arrays and Bundles both pass through a DataMap, so toDataMap and fromDataMap
 * define the layout, nesting sub-beats recursively under the same keys. mergeSubBeat builds a new
 * beat instead of changing this one.
 */
package com.lanlavik.common;

import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single heart rate sample: the BPM rate, when it was recorded, its accuracy, whether the
 * device was charging, and any sub-beats merged into it.
 */

public class Beat {

  /**
   * These keys name the fields in both the DataMap and JSON forms; renaming one stops data written
   * under the old key from being read back.
   */
  public static final String TIMESTAMP = "timestamp";
  public static final String HEART_RATE = "heartRate";
  public static final String ACCURACY = "accuracy";
  public static final String CHARGING = "charging";
  public static final String SUB_BEATS = "subBeats";

  public final long mTimestamp;
  public final float mHeartRate;
  public final int mAccuracy;
  public final boolean mIsCharging;
  public final List<Beat> mSubBeats;

  public Beat(long timestamp, float heartRate, int accuracy, boolean isCharging) {
    this(timestamp, heartRate, accuracy, isCharging, Lists.<Beat>newArrayList());
  }

  public Beat(long timestamp,
              float heartRate,
              int accuracy,
              boolean isCharging,
              List<Beat> subBeats) {
    mTimestamp = timestamp;
    mHeartRate = heartRate;
    mAccuracy = accuracy;
    mIsCharging = isCharging;
    // The list is copied into an ImmutableList, so later changes to the caller's list do not reach
    // this beat; ImmutableList also rejects null elements.
    mSubBeats = ImmutableList.copyOf(subBeats);
  }

  /**
   * Returns a beat with the values of the given sub-beat, appending it to this beat's sub-beats.
   */
  public Beat mergeSubBeat(Beat subBeat) {
    // Every value comes from subBeat except charging, which is true if either beat was charging.
    // For example, merging a beat at 2000 ms and 70 bpm into a beat at 1000 ms with no sub-beats
    // gives a beat at 2000 ms and 70 bpm whose only sub-beat is the merged one.
    return new Beat(subBeat.mTimestamp,
        subBeat.mHeartRate,
        subBeat.mAccuracy,
        mIsCharging || subBeat.mIsCharging,
        new ImmutableList.Builder<Beat>().addAll(mSubBeats).add(subBeat).build());
  }

  public byte[] toByteArray() {
    return toDataMap().toByteArray();
  }

  public static Beat fromByteArray(byte[] bytes) {
    return fromDataMap(DataMap.fromByteArray(bytes));
  }

  public DataMap toDataMap() {
    return toDataMap(new DataMap());
  }

  public DataMap toDataMap(DataMap dataMap) {
    dataMap.putLong(TIMESTAMP, mTimestamp);
    dataMap.putFloat(HEART_RATE, mHeartRate);
    dataMap.putInt(ACCURACY, mAccuracy);
    dataMap.putBoolean(CHARGING, mIsCharging);

    // Each sub-beat is written as its own nested DataMap, recursively, and the list is stored even
    // when it is empty.
    ArrayList<DataMap> subBeats = new ArrayList<>();
    for (Beat b : mSubBeats) {
      subBeats.add(b.toDataMap());
    }
    dataMap.putDataMapArrayList(SUB_BEATS, subBeats);

    return dataMap;
  }

  public static Beat fromDataMap(DataMap dataMap) {
    List<Beat> subBeats = new ArrayList<>();
    // A map without the sub-beat key yields a beat with no sub-beats rather than failing.
    if (dataMap.getDataMapArrayList(SUB_BEATS) != null) {
      for (DataMap dm : dataMap.getDataMapArrayList(SUB_BEATS)) {
        subBeats.add(fromDataMap(dm));
      }
    }

    return new Beat(dataMap.getLong(TIMESTAMP),
        dataMap.getFloat(HEART_RATE),
        dataMap.getInt(ACCURACY),
        dataMap.getBoolean(CHARGING),
        subBeats);
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(HEART_RATE, mHeartRate);
    json.put(TIMESTAMP, mTimestamp);
    json.put(ACCURACY, mAccuracy);
    json.put(CHARGING, mIsCharging);
    // Unlike the DataMap form, the JSON form leaves out the sub-beat key when there are none.
    if (!mSubBeats.isEmpty()) {
      List<JSONObject> subBeats = new ArrayList<>();
      for (Beat b : mSubBeats) {
        subBeats.add(b.toJson());
      }
      json.put(SUB_BEATS, new JSONArray(subBeats));
    }
    return json;
  }

  public static Beat fromBundle(Bundle bundle) {
    return fromDataMap(DataMap.fromBundle(bundle));
  }

  public Bundle toBundle() {
    return toDataMap().toBundle();
  }

  @Override
  public String toString() {
    // getDateInstance formats only the date, so every beat from the same day prints the same first
    // field.
    DateFormat df = DateFormat.getDateInstance();
    return df.format(new Date(mTimestamp)) + "," + mHeartRate + "," + mAccuracy + "," + mIsCharging;
  }
}
