/*
 * Implements ApiClient against the heart server over HTTP. getBeats and putBeat build a path under
 * /api/users/<stored id>, while postDebugInfo takes the id from its caller. All three go through
 * request, which sends an optional JSON body with the stored cookie and returns the whole response
 * as a UTF-8 string. getBeats parses that string with fromJson, which rebuilds nested sub-beats by
 * recursion. The server base is read from a system property on every request, so it can be set
 * after the client is built. close sets a flag that request checks before opening any connection.
 */
package com.lanlavik.common;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads and writes beats and debug info on the heart server over HTTP. Beats belong to the user
 * whose id the web page stored (Constants.KEY_USER_ID); the stored cookie goes with each request.
 * Each call blocks, so it must run off the main thread.
 */
public class HeartRestApiClient implements ApiClient {
  /**
   * JVM system property that points the client at another server than BuildConstants.URI_BASE.
   */
  public static final String URI_BASE_PROPERTY = "heart.uriBase";

  /**
   * Used both to read the stored user id and to look up the cookie; nothing else is kept per user.
   */
  private final Context mContext;
  /**
   * Set only by close and checked at the start of request; nothing clears it again.
   */
  private boolean mClosed;

  /**
   * The user id is not read here but on each call, so an id stored after construction is still
   * used.
   */
  public HeartRestApiClient(Context context) {
    mContext = context;
  }

  @Override
  public Collection<Beat> getBeats(long startTimeMillis, long endTimeMillis) throws IOException {
    // getUserId throws IllegalStateException before any connection when no id is stored. Both
    // bounds go out as query parameters, e.g. 1500 and 3000 give ?start=1500&end=3000; which beats
    // fall inside is the server's choice.
    String body = request("GET", "/api/users/" + getUserId() + "/beats?start=" + startTimeMillis
        + "&end=" + endTimeMillis, null);
    try {
      // A body that is not an array, or an element lacking a required field, raises JSONException,
      // wrapped here so callers handle only IOException.
      return fromJson(new JSONArray(body));
    } catch (JSONException e) {
      throw new IOException("Malformed beats from server", e);
    }
  }

  /**
   * Throws IllegalStateException when no user id is stored.
   */
  @Override
  public void putBeat(Beat beat) throws IOException {
    try {
      // The beat's timestamp is the last path segment, so two beats with the same timestamp go to
      // the same resource. The response body is ignored.
      request("POST", "/api/users/" + getUserId() + "/beats/" + beat.mTimestamp,
          beat.toJson().toString());
    } catch (JSONException e) {
      throw new IOException("Beat cannot be written as JSON", e);
    }
  }

  /**
   * Unlike the beat calls, the id comes from the caller and the stored id is not consulted; the
   * body is the JSON text of debugInfo.
   */
  public void postDebugInfo(int userId, JSONObject debugInfo) throws IOException {
    request("POST", "/api/users/" + userId + "/debug", debugInfo.toString());
  }

  /**
   * Later calls fail with an IOException.
   */
  public void close() {
    mClosed = true;
  }

  /**
   * Read fresh from default shared preferences on each call; null and empty both count as absent.
   */
  private String getUserId() {
    String userId = PreferenceManager.getDefaultSharedPreferences(mContext)
        .getString(Constants.KEY_USER_ID, null);
    if (userId == null || userId.isEmpty()) {
      throw new IllegalStateException("No user id stored");
    }
    return userId;
  }

  /**
   * Opens one connection per call and disconnects it in finally, even when the status check or a
   * stream throws.
   */
  private String request(String method, String path, String body) throws IOException {
    if (mClosed) {
      throw new IOException("Client is closed");
    }
    // The property, when set, replaces BuildConstants.URI_BASE; path is appended as is, so it must
    // start with a slash and already carry any query.
    URL url = new URL(System.getProperty(URI_BASE_PROPERTY, BuildConstants.URI_BASE) + path);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try {
      connection.setRequestMethod(method);
      // Without a stored cookie the request simply goes out with no Cookie header.
      String cookie = AccountUtil.getCookie(mContext);
      if (cookie != null) {
        connection.setRequestProperty("Cookie", cookie);
      }
      // Only calls with a body enable output; GET passes null and writes nothing.
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      // getResponseCode sends the request if it has not gone yet. Any status outside 200 to 299
      // becomes an IOException such as "GET /api/users/12/beats?start=0&end=1 answered 404", and
      // the error body is never read.
      int status = connection.getResponseCode();
      if (status / 100 != 2) {
        throw new IOException(method + " " + path + " answered " + status);
      }
      // Copies the stream in 4096-byte chunks until read returns -1; an empty body gives an empty
      // string.
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
          response.write(buffer, 0, n);
        }
      }
      return response.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Each element needs timestamp, heart rate, accuracy and charging, or a getter throws
   * JSONException; heart rate is narrowed from double to float. Sub-beats are optional and parsed
   * by this same method, so nesting of any depth comes back intact.
   */
  private static List<Beat> fromJson(JSONArray json) throws JSONException {
    List<Beat> beats = new ArrayList<>();
    for (int i = 0; i < json.length(); i++) {
      JSONObject beat = json.getJSONObject(i);
      JSONArray subBeats = beat.optJSONArray(Beat.SUB_BEATS);
      beats.add(new Beat(beat.getLong(Beat.TIMESTAMP),
          (float) beat.getDouble(Beat.HEART_RATE),
          beat.getInt(Beat.ACCURACY),
          beat.getBoolean(Beat.CHARGING),
          subBeats == null ? new ArrayList<Beat>() : fromJson(subBeats)));
    }
    return beats;
  }
}
