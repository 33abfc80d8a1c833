// Stand-in for Play Services' DataEventBuffer (stubs/, see README): the events of one delivery.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {
  private final List<DataEvent> mEvents;

  DataEventBuffer(List<DataEvent> events) {
    mEvents = events;
  }

  @Override
  public Iterator<DataEvent> iterator() {
    return mEvents.iterator();
  }
}
