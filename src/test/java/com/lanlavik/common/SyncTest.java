/*
 * Registers /heartrate/ on a Sync, then expects listen to throw a RuntimeException for each of
 * four more prefixes: the same one, a shorter one it extends, a longer one extending it, and one
 * under /ping/.
 */
package com.lanlavik.common;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

  @Test
  public void listenersMayNotHaveOverlappingPrefixes() {
    Sync sync = new Sync(RuntimeEnvironment.getApplication(), "test", true);
    sync.listen("/heartrate/", de -> { });
    for (String prefix : new String[] {"/heartrate/", "/heart", "/heartrate/1/", "/ping/x"}) {
      try {
        sync.listen(prefix, de -> { });
        fail(prefix + " was taken beside an overlapping prefix");
      } catch (RuntimeException expected) {
      }
    }
  }
}
