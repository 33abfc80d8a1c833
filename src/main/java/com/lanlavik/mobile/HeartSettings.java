/*
 * Shows the preference screen from the settings XML resource; MobileActivity reads the developer
 * URL key stored here to replace its start page.
 */
package com.lanlavik.mobile;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lanlavik.R;

public class HeartSettings extends PreferenceActivity {

  public static String KEY_DEVELOPER_URL = "developer_url";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);
  }
}
