// Stand-in for Play Services' DataEvent (stubs/, see README): a data item that changed.
package com.google.android.gms.wearable;

public final class DataEvent {
  private final DataItem mItem;

  DataEvent(DataItem item) {
    mItem = item;
  }

  public DataItem getDataItem() {
    return mItem;
  }
}
