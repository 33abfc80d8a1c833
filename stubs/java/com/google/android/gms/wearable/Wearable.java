// Stand-in for Play Services' Wearable (stubs/, see README): the entry to the in-process data
// layer that the phone and the watch share in one process.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
  public static final Api API = new Api();
  public static final DataApi DataApi = new DataApi();

  private Wearable() {
  }
}
