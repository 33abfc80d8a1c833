// Stand-in for Play Services' DataItem (stubs/, see README): a path on the data layer and the
// bytes stored there.
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
  private final Uri mUri;
  private final byte[] mData;

  DataItem(Uri uri, byte[] data) {
    mUri = uri;
    mData = data;
  }

  public Uri getUri() {
    return mUri;
  }

  public byte[] getData() {
    return mData;
  }
}
