/*
 * Hosts the web interface in a WebView and wires it to native code through JSAndroid and to the
 * wearable data layer through Sync. onCreate builds the shared Handler, REST client and Sync,
 * registers a heart-rate listener, then loads either the developer URL from settings or the
 * default user page. onStart and onStop connect and disconnect Sync, onDestroy closes the REST
 * client, and the options menu opens HeartSettings.
 */
package com.lanlavik.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.lanlavik.R;
import com.lanlavik.common.AccountUtil;
import com.lanlavik.common.Beat;
import com.lanlavik.common.Constants;
import com.lanlavik.common.HeartRestApiClient;
import com.lanlavik.common.Sync;
import com.google.android.gms.wearable.DataEvent;

import java.util.ArrayList;
import java.util.List;

public class MobileActivity extends Activity {

    private WebView mWebView;
    private HeartRestApiClient mRestApi;
    private JSAndroid mJSAndroid;

    private static final String TAG = "MobileActivity";
    private Sync mSync;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With false, the XML defaults are applied only if they have not been set before, so user
        // changes to settings survive.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        String userName = AccountUtil.getUserName(MobileActivity.this);
        // Without a signed-in account name, the default URL uses "new" as the user segment.
        if (userName == null) {
            userName = "new";
        }
        mHandler = new Handler();
        mRestApi = new HeartRestApiClient(this);
        mSync = new Sync(this, TAG, false);
        mJSAndroid = new JSAndroid(this, mSync, mHandler, mRestApi);
        mSync.listen(Constants.HEART_RATE_URI, new OnNewBeat());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int version = 19;
        // The default page URL embeds the user name, a mobile flag and a fixed version query
        // parameter.
        String defaultUrl = "https://www.pulse.example/u/" + userName + "?mobile=true&version=" + version;
        Log.d(TAG, "defaultUrl: " + defaultUrl);
        String devUrl = sharedPref.getString(HeartSettings.KEY_DEVELOPER_URL, "");
        String url;
        // An absent or empty developer URL falls back to the default; any non-empty value replaces
        // it entirely.
        if (devUrl == null || devUrl.isEmpty()) {
            url = defaultUrl;
        } else {
            url = devUrl;
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Uses a hardware layer on KitKat and later and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The bridge gets its WebView before it is exposed to the page and before loading, so the
        // first JavaScript call can already call back.
        mJSAndroid.setWebView(mWebView);
        mWebView.addJavascriptInterface(mJSAndroid,  "JSAndroid");
        mWebView.loadUrl(url);
        setContentView(mWebView);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Paired with disconnect in onStop, so Sync is connected only while the activity is
        // visible.
        mSync.connect();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mSync.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Closed here rather than in onStop because the client lives as long as the activity.
        mRestApi.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.heart_mobile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, HeartSettings.class));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private class OnNewBeat implements Sync.Listener {
        @Override
        public void handle(DataEvent de) {
            List<Beat> beats = new ArrayList<Beat>();
            // Each data event carries one encoded beat; it is wrapped in a list because
            // executeRefreshCallback sends a JSON array.
            beats.add(Beat.fromByteArray(de.getDataItem().getData()));
            mJSAndroid.executeRefreshCallback(beats);
        }
    }

}
