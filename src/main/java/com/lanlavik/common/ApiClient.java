/*
 * Read and write contract for heart rate beats, letting HeartRateSyncer copy beats between any two
 * clients.
 */
package com.lanlavik.common;

import java.io.IOException;
import java.util.Collection;

public interface ApiClient {

  Collection<Beat> getBeats(long startTimeMillis, long endTimeMillis) throws IOException;
  void putBeat(Beat beat) throws IOException;
}
