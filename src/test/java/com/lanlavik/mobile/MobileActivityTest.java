/*
 * Drives MobileActivity under Robolectric and checks what its WebView loaded. That covers the
 * start URL built from the stored user name, a developer URL set through HeartSettings, and the
 * javascript: callbacks that the JSAndroid bridge sends for string storage and auth codes. The
 * tests idle the main looper after each bridge call before reading the callback URL.
 */
package com.lanlavik.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.lanlavik.HostTestCase;
import com.lanlavik.R;
import com.lanlavik.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;


public class MobileActivityTest extends HostTestCase {

  private MobileActivity start() {
    return Robolectric.buildActivity(MobileActivity.class).setup().get();
  }

  @Test
  public void loadsTheWebUiOfTheStoredUserOrNew() {
    // With no stored user name the path segment is "new", followed by fixed mobile and version
    // parameters.
    assertEquals("https://www.pulse.example/u/new?mobile=true&version=19", lastUrl(start()));

    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(Constants.KEY_USER_NAME, "ada").commit();
    // A fresh start after storing "ada" uses it as the path segment, so the name is read when the
    // activity is created.
    assertEquals("https://www.pulse.example/u/ada?mobile=true&version=19", lastUrl(start()));
  }

  @Test
  public void settingsItemOpensHeartSettingsWhoseUrlIsLoadedNext() {
    MobileActivity activity = start();
    // clickMenuItem returns true only if the activity handled the settings item.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(HeartSettings.class.getName(), settings.getComponent().getClassName());

    HeartSettings screen = Robolectric.buildActivity(HeartSettings.class, settings).setup().get();
    ((EditTextPreference) screen.findPreference(HeartSettings.KEY_DEVELOPER_URL))
        .setText("http://dev.example/ui");

    assertEquals("http://dev.example/ui", lastUrl(start()));
  }

  @Test
  public void bridgeStoresAndReadsStringsAndRefusesMismatchedLengths() {
    MobileActivity activity = start();
    JSAndroid bridge = bridge(activity);

    // Keys and values are comma-separated and paired by position: USER_ID gets 7 and COOKIE gets
    // c=1. A null callback argument means success.
    bridge.setStrings("USER_ID,COOKIE", "7,c=1", "saved");
    idle();
    assertEquals("javascript:window.nativeCbs.saved(null);", lastUrl(activity));
    assertEquals("7", PreferenceManager.getDefaultSharedPreferences(app)
        .getString(Constants.KEY_USER_ID, null));

    // Values come back comma-joined in key order, and a key with no value leaves an empty slot,
    // hence the trailing comma in "c=1,7,".
    bridge.getStrings("COOKIE,USER_ID,MISSING", "read");
    idle();
    assertEquals("javascript:window.nativeCbs.read(\"c=1,7,\");", lastUrl(activity));

    // An empty last value is a value too.
    bridge.setStrings("USER_ID,COOKIE", "8,", "saved");
    idle();
    assertEquals("javascript:window.nativeCbs.saved(null);", lastUrl(activity));
    assertEquals("", PreferenceManager.getDefaultSharedPreferences(app)
        .getString(Constants.KEY_COOKIE, null));

    // Two keys against one value: the callback gets an error string carrying both counts.
    bridge.setStrings("A,B", "1", "saved");
    idle();
    assertEquals("javascript:window.nativeCbs.saved(\"Mismatched lengths: 2 1\");",
        lastUrl(activity));
  }

  @Test
  public void authCodeGivesTheGoogleAccountsTokenOrTheErrorName() {
    MobileActivity activity = start();
    AccountManager accounts = AccountManager.get(app);
    Account account = new Account("ada@example.com", "com.google");
    // No account: the page's request waits while one is added, and no authenticator serves it.
    bridge(activity).getAuthCode("auth");
    shadowOf(accounts).addAccount(account);
    idle();
    // The callback takes three strings, namely error name, token and account name; on failure the
    // last two are empty.
    assertEquals("javascript:window.nativeCbs.auth(\"AUTH_AUTHENTICATOR_EXCEPTION\", \"\", \"\");",
        lastUrl(activity));

    // The token is registered under the exact auth-token type, scopes included, that the request
    // has to match for token-1 to come back.
    accounts.setAuthToken(account, "oauth2:server:client_id:"
        + "YOUR_OAUTH_WEB_CLIENT_ID.apps.googleusercontent.com:api_scope:"
        + "https://www.googleapis.com/auth/fitness.activity.read "
        + "https://www.googleapis.com/auth/fitness.body.write "
        + "https://www.googleapis.com/auth/userinfo.email", "token-1");
    bridge(activity).getAuthCode("auth");
    idle();
    assertEquals("javascript:window.nativeCbs.auth(\"\", \"token-1\", \"ada@example.com\");",
        lastUrl(activity));
  }
}
