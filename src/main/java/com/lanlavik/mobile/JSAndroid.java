/*
 * Bridges the page shown in MobileActivity's WebView to native code. JavaScript calls the
 * annotated methods and passes the name of a callback, and results return through call(), which
 * builds a script calling window.nativeCbs.<name> and runs it on the WebView's thread. Refresh and
 * debug-info requests keep their callback name in a field, so a later beat from Sync or the
 * finished background task answers the most recent request of that kind. setWebView must run
 * before any callback fires, since call() uses the WebView without a check.
 */
package com.lanlavik.mobile;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanlavik.common.AccountUtil;
import com.lanlavik.common.Beat;
import com.lanlavik.common.Constants;
import com.lanlavik.common.Errors;
import com.lanlavik.common.HeartRestApiClient;
import com.lanlavik.common.Sync;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSAndroid {

  private static final String TAG = "HeartJSAndroid";

  private final Activity mActivity;
  private final Sync mSync;
  private final Handler mHandler;
  private final HeartRestApiClient mRestApi;

  private WebView mWebView;
  private String mDebugInfoCallback;
  private String mRefreshCallback;

  public JSAndroid(Activity activity, Sync sync, Handler handler, HeartRestApiClient restApi) {
    mActivity = activity;
    mSync = sync;
    mHandler = handler;
    mRestApi = restApi;
  }

  public void setWebView(WebView webView) {
    mWebView = webView;
  }

  // For use in the web interface

  @JavascriptInterface
  public void getAuthCode(final String callbackFn) {
    Log.i(TAG, "Prompting user for auth code...");
    // The callback always gets three arguments: error, token, account name. On success the error
    // is the empty string; on each caught failure the error code is passed with an empty token and
    // name.
    AccountUtil.loadAuthToken(mActivity, new AccountManagerCallback<Bundle>() {
      public void run(AccountManagerFuture<Bundle> future) {
        Log.i(TAG, "Auth code callback, with future: " + future);
        try {
          Bundle b = future.getResult();
          String authCode = b.getString(AccountManager.KEY_AUTHTOKEN);
          String email = b.getString(AccountManager.KEY_ACCOUNT_NAME);
          Log.i(TAG, "User chose account " + email + " and received code of length: " + authCode.length());
          call(callbackFn, "", authCode, email);
        } catch (OperationCanceledException e) {
          Log.w(TAG, "Error getting auth code: " + Errors.AUTH_USER_CANCELLED, e);
          call(callbackFn, Errors.AUTH_USER_CANCELLED, "", "");
        } catch (AuthenticatorException e) {
          Log.w(TAG, "Error getting auth code: " + Errors.AUTH_AUTHENTICATOR_EXCEPTION, e);
          call(callbackFn, Errors.AUTH_AUTHENTICATOR_EXCEPTION, "", "");
        } catch (IOException e) {
          Log.w(TAG, "Error getting auth code: " + Errors.AUTH_IO_EXCEPTION, e);
          call(callbackFn, Errors.AUTH_IO_EXCEPTION, "", "");
        }
      }
    });
  }

  @JavascriptInterface
  public void refreshHeartRate(final String callbackFn) {
    // Only the latest callback name is kept; beats arriving later through MobileActivity's
    // listener reach it via executeRefreshCallback.
    mRefreshCallback = callbackFn;
    mSync.connect();
    // Appending the current time in milliseconds makes the start-recording path differ on each
    // call.
    String path = Constants.START_RECORDING_URI + System.currentTimeMillis();
    mSync.post(path, null, null);
  }

  @JavascriptInterface
  public void setStrings(final String keysCsv, final String valuesCsv, final String cb) {
    Log.i(TAG, "Storing strings with keys: " + keysCsv);
    String[] keys = keysCsv.split(",");
    // The limit of -1 keeps trailing empty values, so keys "a,b,c" with values "x,," give three
    // values: "x", "", "".
    String[] values = valuesCsv.split(",", -1);
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
    // On a count mismatch the callback gets one error string and nothing is stored.
    if (keys.length != values.length) {
      call(cb, "Mismatched lengths: " + keys.length + " " + values.length);
    } else {
      SharedPreferences.Editor editor = sp.edit();
      for (int i = 0; i < keys.length; ++i) {
        // Keys carry Constants.KEY_PREFIX, the same prefix getStrings reads with.
        editor.putString(Constants.KEY_PREFIX + keys[i], values[i]);
      }
      editor.apply();
      // The cast makes the argument array itself null, which call() turns into a single null, so
      // the page sees cb(null) on success.
      call(cb, (String[]) null);
    }
  }

  @JavascriptInterface
  public void getStrings(String keysCsv, final String cb) {
    String[] keys = keysCsv.split(",");
    final String[] values = new String[keys.length];
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
    for (int i = 0; i < keys.length; ++i) {
      // Missing keys read as "", and the results are rejoined with commas; with keys "a,b" and
      // only a stored as "1", the callback gets "1,".
      values[i] = sp.getString(Constants.KEY_PREFIX + keys[i], "");
    }
    call(cb, TextUtils.join(",", values));
  }

  @JavascriptInterface
  public void logDebugInfo(final String callbackFn, final String event, final int userId) {
    // Answered later by GatherDebugInfoTask through executeLogDebugInfoCallback; a newer request
    // replaces the stored name.
    mDebugInfoCallback = callbackFn;
    Log.i(TAG, "Pinging other clients.");
    mSync.post(Constants.PING_URI + System.currentTimeMillis(),
        null, null);
    // The task starts 10000 ms after the ping, so getOtherClients is read only after that wait,
    // while this method returns at once.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Log.i(TAG, "Gathering debug info: " + userId);
        new GatherDebugInfoTask().execute(Pair.create(event, userId));
      }
    }, 10000);
  }

  // Internal

  public void executeRefreshCallback(List<Beat> beats) {
    // Does nothing until refreshHeartRate has set a callback; all beats go out as one JSON array
    // string.
    if (mRefreshCallback != null) {
      try {
        JSONArray json = new JSONArray();
        for (Beat b : beats) json.put(b.toJson());
        call(mRefreshCallback, json.toString());
      } catch (JSONException e) {
        Log.w(TAG, e);
      }
    }
  }

  public void executeLogDebugInfoCallback(String error, JSONObject debugInfo) {
    // Runs on the background task's thread; call() moves the WebView work to the WebView's own
    // thread.
    call(mDebugInfoCallback, error, debugInfo.toString());
  }

  /**
   * Only the first pair passed to execute is read.
   */
  private class GatherDebugInfoTask extends AsyncTask<Pair<String, Integer>, Void, JSONObject> {
    @SafeVarargs
    @Override
    protected final JSONObject doInBackground(Pair<String, Integer>... params) {
      String error = "";
      JSONObject debugInfo = new JSONObject();
      try {
        String eventName = params[0].first;
        Integer userId = params[0].second;
        if (userId == null || userId == 0) {
          // No signed-in user: post nothing rather than under another user's id.
          throw new IOException("No user id given");
        }
        debugInfo.put("event", eventName);
        debugInfo.put("clients", new JSONObject(mSync.getOtherClients()));
        Log.i(TAG, "Other clients: " + debugInfo.toString());
        mRestApi.postDebugInfo(userId, debugInfo);
      } catch (IOException e) {
        Log.e(TAG, "Error posting debug info", e);
        error = "IOException";
      } catch (JSONException e) {
        Log.e(TAG, "Error building JSON object", e);
        error = "JSONException";
      }
      executeLogDebugInfoCallback(error, debugInfo);
      return debugInfo;
    }
  }

  /**
   * Each argument is JSON-quoted, which escapes quotes and backslashes, and a null argument
   * becomes the bare word null; the callback name goes in unquoted. For example, call("done", "",
   * "x") yields done("", "x"); and a null array yields done(null);.
   */
  private void call(String cb, String... args) {
    StringBuilder argsString = new StringBuilder();
    if (args == null) {
      args = new String[]{null};
    }
    for (int i = 0; i < args.length; ++i) {
      argsString.append(args[i] == null ? "null" : JSONObject.quote(args[i]));
      if (i < args.length-1) {
        argsString.append(", ");
      }
    }
    final String js = String.format("%s(%s);", cb, argsString.toString());
    // Posting lets callers on background or binder threads use call(), because loadUrl must run on
    // the WebView's thread.
    mWebView.post(new Runnable(){
      public void run() {
        Log.i(TAG, "Calling JS function: " + js);
        mWebView.loadUrl("javascript:window.nativeCbs." + js);
      }
    });
  }

}
