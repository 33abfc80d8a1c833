// Stand-in for the system's account picker (stubs/, see README): Robolectric does not shadow
// AccountManager.getAuthTokenByFeatures, whose framework code needs the system's account service.
// It takes the first account of the type, or adds one when there is none. robolectric.properties
// registers it for the start and for every test.
package com.lanlavik.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class ShadowAccountPicker extends ShadowAccountManager {
  @Implementation
  protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String type, String tokenType,
      String[] features, Activity activity, Bundle addAccountOptions, Bundle tokenOptions,
      AccountManagerCallback<Bundle> callback, Handler handler) {
    Account[] accounts = getAccountsByType(type);
    return accounts.length == 0
        ? addAccount(type, tokenType, features, addAccountOptions, activity, callback, handler)
        : getAuthToken(accounts[0], tokenType, tokenOptions, activity, callback, handler);
  }
}
