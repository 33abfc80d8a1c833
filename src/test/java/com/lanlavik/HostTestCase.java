/*
 * Sets up the Robolectric tests: before each test it clears the shared in-process data layer,
 * starts the local HeartServer once per JVM, points HeartRestApiClient at it through the system
 * property, and fetches the application. The helpers reach into an activity's WebView for the last
 * loaded URL and the JSAndroid interface. They also run the main looper, store a user id, and
 * register a heart-rate sensor that later sendHeartRate calls feed.
 */
package com.lanlavik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.wearable.DataLayer;
import com.lanlavik.common.Constants;
import com.lanlavik.common.HeartRestApiClient;
import com.lanlavik.host.HeartServer;
import com.lanlavik.mobile.JSAndroid;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;

/** Robolectric as the host of both apps, with the heart server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {
  /**
   * Static, so one server outlives each test and test class; beats and debug info stored by one
   * test stay visible to later ones.
   */
  protected static HeartServer server;
  protected Application app;
  private Sensor heartRateSensor;

  @Before
  public void setUpHost() throws IOException {
    // Runs before anything else so listeners left by the previous test's services do not receive
    // this test's events.
    DataLayer.reset();
    if (server == null) {
      server = HeartServer.start();
      // Set only when the server is first started; it then stays in force for the rest of the JVM.
      System.setProperty(HeartRestApiClient.URI_BASE_PROPERTY, server.uriBase());
    }
    app = RuntimeEnvironment.getApplication();
  }

  protected static void idle() {
    // Runs the tasks already due on the main looper without moving the clock, so queued callbacks
    // land before the asserts that follow.
    shadowOf(getMainLooper()).idle();
  }

  protected void storeUserId(String userId) {
    // commit writes synchronously, so code that reads the preference right after sees the id.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(Constants.KEY_USER_ID, userId).commit();
  }

  private static ShadowWebView webView(Activity activity) {
    // Relies on the WebView being the first child of the activity's content view; any other layout
    // makes the cast fail.
    ViewGroup content = activity.findViewById(android.R.id.content);
    return shadowOf((WebView) content.getChildAt(0));
  }

  protected static String lastUrl(Activity activity) {
    return webView(activity).getLastLoadedUrl();
  }

  /** The bridge as the page sees it. */
  protected static JSAndroid bridge(Activity activity) {
    return (JSAndroid) webView(activity).getJavascriptInterface("JSAndroid");
  }

  /**
   * Must be called before sendHeartRate, which builds its event from this field.
   */
  protected void addHeartRateSensor() {
    heartRateSensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
    shadowOf(app.getSystemService(SensorManager.class)).addSensor(heartRateSensor);
  }

  protected void sendHeartRate(float bpm) {
    shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(heartRateSensor, new float[] {bpm}).build());
  }
}
