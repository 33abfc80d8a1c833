// Stand-in for Play Services' FreezableUtils (stubs/, see README): copies a buffer's items into a
// list that outlives the buffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
  private FreezableUtils() {
  }

  public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
    ArrayList<T> frozen = new ArrayList<>();
    for (T item : iterable) {
      frozen.add(item);
    }
    return frozen;
  }
}
