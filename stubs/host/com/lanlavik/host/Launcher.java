// The start (stubs/, see README): plays the part of the phone and the watch, with Robolectric as
// the host of both apps. It starts the heart server stand-in and points the app at it, gives the
// watch a heart-rate sensor, creates MobileService and WearService as Play Services binds them,
// boots the watch, launches MobileActivity, and prints what came of it.
package com.lanlavik.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanlavik.common.HeartRestApiClient;
import com.lanlavik.mobile.MobileActivity;
import com.lanlavik.mobile.MobileService;
import com.lanlavik.wear.WearService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

  public static void main(String[] args) throws Exception {
    HeartServer server = HeartServer.start();
    System.setProperty(HeartRestApiClient.URI_BASE_PROPERTY, server.uriBase());
    System.out.println("Heart server stand-in: " + server.uriBase());
    Result result = new JUnitCore().run(Launcher.class);
    server.stop();
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() {
    Application app = RuntimeEnvironment.getApplication();
    SensorManager sensors = app.getSystemService(SensorManager.class);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE));
    Robolectric.buildService(WearService.class).create();
    Robolectric.buildService(MobileService.class).create();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(getMainLooper()).idle();

    MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    WebView webView = (WebView) content.getChildAt(0);
    System.out.println("Phone screen loaded: " + shadowOf(webView).getLastLoadedUrl());

    ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    System.out.println(alarm == null ? "Watch set no alarm" : "Watch alarm: type " + alarm.getType()
        + ", every " + alarm.getIntervalMs() / 1000 + " s, fires "
        + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
  }
}
