/*
 * Checks Beat's value rules: how mergeSubBeat combines two beats, round trips through byte array,
 * Bundle and DataMap, and the JSON shape. assertSameBeat compares field by field and recurses into
 * sub-beats in order.
 */
package com.lanlavik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.wearable.DataMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BeatTest {

  private static void assertSameBeat(Beat expected, Beat actual) {
    assertEquals(expected.mTimestamp, actual.mTimestamp);
    assertEquals(expected.mHeartRate, actual.mHeartRate, 0);
    assertEquals(expected.mAccuracy, actual.mAccuracy);
    assertEquals(expected.mIsCharging, actual.mIsCharging);
    assertEquals(expected.mSubBeats.size(), actual.mSubBeats.size());
    for (int i = 0; i < expected.mSubBeats.size(); i++) {
      assertSameBeat(expected.mSubBeats.get(i), actual.mSubBeats.get(i));
    }
  }

  @Test
  public void mergingTakesTheSubBeatsValuesAndKeepsEveryChargingFlag() {
    // Traced: merging (2000, 72, 2, false) into (1000, 70, 3, true) takes timestamp, rate and
    // accuracy from the sub-beat, keeps charging true from the outer beat, and appends the
    // sub-beat once.
    Beat beat = new Beat(1000, 70, 3, true).mergeSubBeat(new Beat(2000, 72, 2, false));
    assertSameBeat(new Beat(2000, 72, 2, true, Collections.singletonList(
        new Beat(2000, 72, 2, false))), beat);
  }

  @Test
  public void bytesAndBundleFormsKeepNestedSubBeats() {
    Beat inner = new Beat(10, 50, 1, false).mergeSubBeat(new Beat(11, 51, 1, true));
    // Two levels deep: inner already holds a sub-beat, so each encoding must carry a sub-beat that
    // has its own sub-beat.
    Beat beat = new Beat(1000, 70, 3, false).mergeSubBeat(inner);

    assertSameBeat(beat, Beat.fromByteArray(beat.toByteArray()));
    assertSameBeat(beat, Beat.fromBundle(beat.toBundle()));
    // A map without the sub-beat key reads as a beat with none.
    DataMap bare = new DataMap();
    bare.putFloat(Beat.HEART_RATE, 65);
    // Absent keys read as defaults: timestamp 0, accuracy 0 and charging false.
    assertSameBeat(new Beat(0, 65, 0, false), Beat.fromDataMap(bare));
  }

  @Test
  public void jsonLeavesOutAnEmptySubBeatList() throws Exception {
    // A beat with no sub-beats has no SUB_BEATS key at all rather than an empty array.
    JSONObject plain = new Beat(1000, 70, 3, false).toJson();
    assertFalse(plain.has(Beat.SUB_BEATS));
    JSONObject merged = new Beat(1000, 70, 3, false).mergeSubBeat(new Beat(2000, 72, 2, false))
        .toJson();
    assertEquals(72, merged.getJSONArray(Beat.SUB_BEATS).getJSONObject(0).getDouble(Beat.HEART_RATE), 0);
  }
}
