/*
 * Runs as a wearable listener: each data change goes to Sync, which dispatches it by URI to two
 * listeners. Heart-rate items are decoded into a Beat and uploaded through the REST client, while
 * open-activity items launch MobileActivity. onCreate registers both listeners before connecting,
 * and onDestroy disconnects Sync before closing the client.
 */
package com.lanlavik.mobile;

import android.content.Intent;

import com.lanlavik.common.Beat;
import com.lanlavik.common.Constants;
import com.lanlavik.common.HeartRestApiClient;
import com.lanlavik.common.Sync;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;

public class MobileService extends WearableListenerService {

    private static final String TAG = "MobileService";
    private HeartRestApiClient mHeartRestApiClient;
    private Sync mSync;

    @Override
    public void onCreate() {
        super.onCreate();
        mHeartRestApiClient = new HeartRestApiClient(this);
        mSync = new Sync(this, TAG, true);
        mSync.listen(Constants.HEART_RATE_URI, new OnNewBeat());
        mSync.listen(Constants.OPEN_MOBILE_ACTIVITY_URI, new OnOpenMobileActivity());
        mSync.connect();
    }

    @Override
    public void onDestroy() {
        mSync.disconnect();
        mHeartRestApiClient.close();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Dispatch by URI happens inside Sync; this service adds no filtering of its own.
        mSync.onDataChanged(dataEvents);
    }

    private void openMobileActivity() {
        Intent intent = new Intent(this, MobileActivity.class);
        // Starting an activity from a service requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private class OnOpenMobileActivity implements Sync.Listener {
        @Override
        public void handle(DataEvent de) {
            openMobileActivity();
        }
    }

    private class OnNewBeat implements Sync.Listener {
        @Override
        public void handle(DataEvent de) {
            try {
                byte[] bytes = de.getDataItem().getData();
                // Items with no data are skipped instead of decoded.
                if (bytes != null) {
                    Beat beat = Beat.fromByteArray(bytes);
                    mHeartRestApiClient.putBeat(beat);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
