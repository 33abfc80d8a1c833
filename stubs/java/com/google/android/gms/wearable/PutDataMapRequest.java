// Stand-in for Play Services' PutDataMapRequest (stubs/, see README): a DataMap to put at a path.
package com.google.android.gms.wearable;

public final class PutDataMapRequest {
  private final String mPath;
  private final DataMap mDataMap = new DataMap();

  private PutDataMapRequest(String path) {
    mPath = path;
  }

  public static PutDataMapRequest create(String path) {
    return new PutDataMapRequest(path);
  }

  public DataMap getDataMap() {
    return mDataMap;
  }

  public PutDataRequest asPutDataRequest() {
    return new PutDataRequest(mPath, mDataMap.toByteArray());
  }
}
