// Stand-in for Play Services' PutDataRequest (stubs/, see README): a path and the bytes to store.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class PutDataRequest {
  private final Uri mUri;
  private final byte[] mData;

  PutDataRequest(String path, byte[] data) {
    mUri = new Uri.Builder().scheme("wear").path(path).build();
    mData = data;
  }

  Uri getUri() {
    return mUri;
  }

  byte[] getData() {
    return mData;
  }
}
