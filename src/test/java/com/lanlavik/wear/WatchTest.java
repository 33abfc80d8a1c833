/*
 * Exercises the watch side under Robolectric. Boot schedules a repeating alarm, and an
 * alarm-triggered reading merges sensor events into one beat that reaches a phone-side Sync
 * listener. A silent sensor reports -1 after a timeout, and the notification card formats bpm and
 * age. The card's open action confirms on the watch before MobileActivity opens on the phone.
 * Helpers read the next scheduled alarm and the posted notifications from Robolectric, and plugIn
 * sets the sticky battery broadcast that decides the charging flag.
 */
package com.lanlavik.wear;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.activity.ConfirmationActivity;
import android.widget.TextView;

import com.lanlavik.HostTestCase;
import com.lanlavik.R;
import com.lanlavik.common.Beat;
import com.lanlavik.common.Sync;
import com.lanlavik.mobile.MobileActivity;
import com.lanlavik.mobile.MobileService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WatchTest extends HostTestCase {

  private ScheduledAlarm alarm() {
    return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
  }

  private List<Notification> cards() {
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  /** The beats that reach the phone, as MobileActivity's listener gets them. */
  private List<Beat> phone() {
    // Listens on /heartrate/ and decodes each data item's bytes with Beat.fromByteArray. The list
    // fills later as events arrive, so callers must keep the returned reference.
    final List<Beat> beats = new ArrayList<>();
    Sync phone = new Sync(app, "phone", false);
    phone.listen("/heartrate/", de -> beats.add(Beat.fromByteArray(de.getDataItem().getData())));
    phone.connect();
    return beats;
  }

  private void plugIn(int plugged) {
    // Sticky, so code that reads the battery state later still sees it; 0 means not plugged in.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
  }

  @Test
  public void bootSchedulesTheTwoMinuteHeartRateAlarm() {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();

    assertEquals(AlarmManager.ELAPSED_REALTIME, alarm().type);
    // 2 * 60 * 1000 ms is two minutes, on the elapsed-realtime clock.
    assertEquals(2 * 60 * 1000, alarm().interval);
    assertEquals(HeartRateBroadcastReceiver.class.getName(),
        shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void alarmReadingSyncsOneBeatOfItsChangesMarkedCharging() throws Exception {
    addHeartRateSensor();
    plugIn(BatteryManager.BATTERY_PLUGGED_USB);
    List<Beat> beats = phone();
    HeartRateBroadcastReceiver.startPeriodicRecording(app);

    // Sending the alarm's PendingIntent directly starts a reading as the alarm would.
    alarm().operation.send();
    idle();
    sendHeartRate(70);
    // Readings 70, 0 and 70, then 75 after ten seconds, yield one beat at 75 with sub-beats 70 and
    // 75; the 0 and the repeated 70 add no sub-beat.
    sendHeartRate(0);
    sendHeartRate(70);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    sendHeartRate(75);
    idle();

    assertEquals(1, beats.size());
    Beat beat = beats.get(0);
    assertEquals(75f, beat.mHeartRate, 0);
    assertTrue(beat.mIsCharging);
    assertEquals(2, beat.mSubBeats.size());
    assertEquals(70f, beat.mSubBeats.get(0).mHeartRate, 0);
    assertEquals(75f, beat.mSubBeats.get(1).mHeartRate, 0);
    // While charging, no card is posted.
    assertTrue("no card while charging", cards().isEmpty());
  }

  @Test
  public void silentSensorReportsMinusOneAfterTheTimeoutAndShowsNoCard() throws Exception {
    addHeartRateSensor();
    plugIn(0);
    List<Beat> beats = phone();
    HeartRateBroadcastReceiver.startPeriodicRecording(app);

    alarm().operation.send();
    // Thirty seconds with no sensor event: the reading times out and a beat is still sent, with
    // heart rate -1.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));

    assertEquals(1, beats.size());
    assertEquals(-1f, beats.get(0).mHeartRate, 0);
    // A -1 beat posts no card even when unplugged.
    assertTrue(cards().isEmpty());
  }

  @Test
  public void cardShowsTheBpmAndHowLongAgo() {
    // The app reads the clock that Robolectric advances.
    long now = ShadowSystem.currentTimeMillis();
    // 71.6 is shown as 72, so the card rounds; the beat is 30 seconds old.
    WearNotificationActivity.postBeat(app, new Beat(now - 30000, 71.6f, 3, false));
    // The card's display intent is read back from the WearableExtender and launched as its own
    // activity.
    Intent display = shadowOf(new NotificationCompat.WearableExtender(cards().get(0))
        .getDisplayIntent()).getSavedIntent();
    WearNotificationActivity card =
        Robolectric.buildActivity(WearNotificationActivity.class, display).setup().get();
    TextView bpm = card.findViewById(R.id.bpm);
    TextView ago = card.findViewById(R.id.timestamp);

    assertEquals("72", bpm.getText().toString());
    assertEquals("30 secs ago", ago.getText().toString());
    // After 31 more seconds the beat is 61 seconds old and the label reads "1 min ago", so the
    // card refreshes it on the main looper.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
    assertEquals("1 min ago", ago.getText().toString());

    // A -1 beat leaves the shown bpm at 72.
    card.showBeat(new Beat(now, -1f, 0, false));
    assertEquals("72", bpm.getText().toString());
    card.showBeat(new Beat(ShadowSystem.currentTimeMillis() - 5000, 80f, 3, false));
    // 5 seconds reads "just now" and 125 seconds reads "2 mins ago", so minutes are whole and the
    // plural follows the count.
    assertEquals("just now", ago.getText().toString());
    card.showBeat(new Beat(ShadowSystem.currentTimeMillis() - 125000, 80f, 3, false));
    assertEquals("2 mins ago", ago.getText().toString());
  }

  @Test
  public void openOnPhoneConfirmsOnTheWatchThenOpensThePhoneScreen() throws Exception {
    // MobileService is created so the command leaving the watch has a receiver on the phone side.
    Robolectric.buildService(MobileService.class).create();
    WearNotificationActivity.postBeat(app, new Beat(ShadowSystem.currentTimeMillis(), 72f, 3, false));
    // Action 0 of the card is the open-on-phone action.
    NotificationCompat.Action action = NotificationCompat.getAction(cards().get(0), 0);
    assertEquals(app.getText(R.string.common_open_on_phone), action.getTitle());

    Intent open = shadowOf(action.getActionIntent()).getSavedIntent();
    WearNotificationActivity card =
        Robolectric.buildActivity(WearNotificationActivity.class, open).setup().get();
    // The card starts ConfirmationActivity for a result; it finishes by itself within a second
    // with RESULT_OK.
    IntentForResult confirm = shadowOf(card).getNextStartedActivityForResult();
    Activity confirmation =
        Robolectric.buildActivity(ConfirmationActivity.class, confirm.intent).setup().get();
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(confirmation.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(confirmation).getResultCode());

    // Feeding the OK result back to the card sends the command; after the idle, MobileActivity is
    // the next started activity.
    shadowOf(card).receiveResult(confirm.intent, Activity.RESULT_OK, null);
    idle();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(MobileActivity.class.getName(), opened.getComponent().getClassName());
  }
}
