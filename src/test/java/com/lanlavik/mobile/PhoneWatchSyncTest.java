/*
 * Runs both apps in one Robolectric process, with WearService, MobileService and MobileActivity
 * sharing the in-process data layer, so a request from the page reaches the watch side and its
 * answer comes back. The tests cover a heart-rate refresh, a debug-info ping whose result is
 * posted to the local server, services that ignore data events once destroyed, and MobileService
 * uploading beats that arrive from the watch.
 */
package com.lanlavik.mobile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanlavik.HostTestCase;
import com.lanlavik.common.Beat;
import com.lanlavik.common.Sync;
import com.lanlavik.wear.WearService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class PhoneWatchSyncTest extends HostTestCase {

  private MobileActivity startBothApps() {
    // The services are only created, never bound or started.
    Robolectric.buildService(WearService.class).create();
    Robolectric.buildService(MobileService.class).create();
    return Robolectric.buildActivity(MobileActivity.class).setup().get();
  }

  @Test
  public void refreshHeartRateReadsTheWatchSensorAndCallsThePageBack() {
    addHeartRateSensor();
    MobileActivity activity = startBothApps();

    bridge(activity).refreshHeartRate("cb");
    idle();
    // The reading is sent after the first idle so it reaches whatever listener the request set up;
    // the second idle delivers the answer to the page.
    sendHeartRate(72);
    idle();

    // The page gets a JSON array as a JS string, so heartRate appears with escaped quotes. Passing
    // lastUrl as the message prints the actual URL on failure.
    assertTrue(lastUrl(activity), lastUrl(activity).matches(
        "javascript:window\\.nativeCbs\\.cb\\(\"\\[\\{.*\\\\\"heartRate\\\\\":72.*\\}]\"\\);"));
  }

  @Test
  public void logDebugInfoPostsTheClientsThatAnsweredThePing() throws Exception {
    // Runs AsyncTask work inline on the calling thread, so the HTTP post completes within the
    // looper runs below.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MobileActivity activity = startBothApps();

    bridge(activity).logDebugInfo("dbg", "evt", 5);
    // Moves the main looper's clock ten seconds so tasks posted with a delay run too.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    idle();

    // The id 5 given by the page is the path segment, so the post lands under user 5.
    JSONObject info = new JSONObject(server.debugInfoOf("5").get(0));
    assertEquals("evt", info.getString("event"));
    HashSet<String> clients = new HashSet<>();
    for (Iterator<String> ids = info.getJSONObject("clients").keys(); ids.hasNext(); ) {
      clients.add(ids.next());
    }
    // Every component that answered appears as a key of clients; exactly these three are expected.
    assertEquals(new HashSet<>(Arrays.asList("MobileActivity", "MobileService", "WearService")),
        clients);
    // The posted JSON also goes back to the page, quoted, after an empty error string.
    assertEquals("javascript:window.nativeCbs.dbg(\"\", " + JSONObject.quote(info.toString()) + ");",
        lastUrl(activity));

    // No user id from the page: nothing is posted, and the page hears of the error.
    bridge(activity).logDebugInfo("dbg", "evt0", 0);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    idle();
    assertTrue(server.debugInfoOf("1").isEmpty());
    // On failure the page gets the exception's class name and an empty object.
    assertEquals("javascript:window.nativeCbs.dbg(\"IOException\", \"{}\");", lastUrl(activity));
  }

  @Test
  public void destroyedServicesNoLongerHandleDataEvents() {
    // Each service is created and then destroyed, so the commands below must start no broadcast
    // and no activity.
    Robolectric.buildService(WearService.class).create().destroy();
    Robolectric.buildService(MobileService.class).create().destroy();
    Sync phone = new Sync(app, "phone", true);

    // No DataMap and no callback: only the path carries the command.
    phone.post("/start-recording/1000", null, null);
    phone.post("/openmobile/1000", null, null);
    idle();

    assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void mobileServiceUploadsEachBeatForTheStoredUserAndGoesOnWithoutOne() throws Exception {
    Robolectric.buildService(MobileService.class).create();
    Sync watch = new Sync(app, "watch", true);

    // This beat arrives before any id is stored; it is not uploaded for user 77 later, so the
    // server ends up holding only the second beat.
    watch.post("/heartrate/1000", new Beat(1000, 60, 3, false).toDataMap(), null);
    idle();
    storeUserId("77");
    watch.post("/heartrate/2000", new Beat(2000, 61, 3, true).toDataMap(), null);
    idle();

    assertEquals(1, server.beatsOf("77").size());
    assertEquals(new Beat(2000, 61, 3, true).toJson().toString(), server.beatsOf("77").get(0));
  }
}
