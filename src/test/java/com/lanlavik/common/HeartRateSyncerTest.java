/*
 * Runs HeartRateSyncer.sync with a HeartRestApiClient that talks to the local server, copying into
 * a LogClient, and reads the outcome from the returned get(): the copied beats, or null when the
 * source fails. A last test checks that the client refuses to send without a stored user id.
 */
package com.lanlavik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanlavik.HostTestCase;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class HeartRateSyncerTest extends HostTestCase {

  @Test
  public void syncCopiesTheServersBeatsInTheRangeToTheLogClient() throws Exception {
    storeUserId("12");
    HeartRestApiClient rest = new HeartRestApiClient(app);
    Beat withSubBeat = new Beat(1000, 70, 3, false).mergeSubBeat(new Beat(2000, 72, 2, false));
    // After merging, withSubBeat has timestamp 2000, so beats are stored at 1000, 2000, 3000 and
    // 4000. The range 1500 to 3000 keeps 2000 and 3000, since the server includes both ends.
    rest.putBeat(new Beat(1000, 60, 3, false));
    rest.putBeat(withSubBeat);
    rest.putBeat(new Beat(3000, 80, 1, true));
    rest.putBeat(new Beat(4000, 90, 1, false));

    @SuppressWarnings("unchecked")
    Collection<Beat> copied = (Collection<Beat>)
        HeartRateSyncer.sync(rest, new LogClient(), 1500, 3000).get();

    List<String> json = new ArrayList<>();
    for (Beat beat : copied) {
      json.add(beat.toJson().toString());
    }
    // Comparing JSON text checks the order and the nested sub-beat in one assert.
    assertEquals(Arrays.asList(withSubBeat.toJson().toString(),
        new Beat(3000, 80, 1, true).toJson().toString()), json);
  }

  @Test
  public void syncEndsWithNullWhenTheSourceFails() throws Exception {
    // The id is stored after construction; because the client reads it per call, the failure here
    // comes from close alone.
    HeartRestApiClient closed = new HeartRestApiClient(app);
    storeUserId("13");
    closed.close();
    assertNull(HeartRateSyncer.sync(closed, new LogClient(), 0, 1).get());
  }

  @Test
  public void restClientRefusesWithoutAStoredUserId() throws Exception {
    try {
      // This test stores no id, so getUserId throws before any connection is opened.
      new HeartRestApiClient(app).putBeat(new Beat(1000, 60, 3, false));
      fail("a beat was sent without a user id");
    } catch (IllegalStateException expected) {
    }
  }
}
