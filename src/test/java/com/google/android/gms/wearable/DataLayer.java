package com.google.android.gms.wearable;

/** Empties the in-process data layer, which every test of one JVM shares. */
public final class DataLayer {
  private DataLayer() {
  }

  public static void reset() {
    synchronized (Wearable.DataApi) {
      Wearable.DataApi.mListeners.clear();
      Wearable.DataApi.mServices.clear();
    }
  }
}
