/*
 * Gets a Google auth token through the platform AccountManager and reads the stored user name and
 * cookie from default shared preferences. No state is kept beyond constants, and the token arrives
 * asynchronously through the caller's callback.
 */
package com.lanlavik.common;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class AccountUtil {
  private static final String TAG = "AccountUtil";

  private static final String sGoogleOAuthWebClientId = "YOUR_OAUTH_WEB_CLIENT_ID.apps.googleusercontent.com";

  private static final List<String> sOAuthScopes = Arrays.asList(
      "https://www.googleapis.com/auth/fitness.activity.read",
      "https://www.googleapis.com/auth/fitness.body.write",
      "https://www.googleapis.com/auth/userinfo.email");

  public static void loadAuthToken(Activity activity, AccountManagerCallback cb) {
    // The scope string puts the web client ID and the three scopes, joined by single spaces, into
    // the form oauth2:server:client_id:<id>:api_scope:<scope> <scope> <scope>.
    String scopeString = "oauth2:server:client_id:" + sGoogleOAuthWebClientId
        + ":api_scope:" + TextUtils.join(" ", sOAuthScopes);
    AccountManager am = AccountManager.get(activity);
    // Only accounts of type com.google are considered. Passing the activity lets AccountManager
    // show any prompts it needs, and the result comes back in cb rather than from this method.
    am.getAuthTokenByFeatures("com.google",
        scopeString, null, activity,
        null, null, cb, null);
  }

  public static String getUserName(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing user name is only logged, along with the stored keys; the method still returns
    // null in that case.
    if (!sp.contains(Constants.KEY_USER_NAME))
      Log.e(TAG, "Username missing. Preferences: " + sp.getAll().keySet().toString());
    return sp.getString(Constants.KEY_USER_NAME, null);
  }

  public static String getCookie(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString(Constants.KEY_COOKIE, null);
  }
}
