/*
 * Routes Wearable Data API changes to listeners chosen by path prefix, and uses that routing for a
 * ping/pingback exchange. The constructor builds the client and registers the two built-in
 * listeners. connect() attaches this object as the data listener and connects. onDataChanged then
 * hands each changed item to the listener whose prefix starts its path. A ping makes this instance
 * post a pingback with its id and current time, and each received pingback records the responder's
 * id and timestamp in the map returned by getOtherClients().
 */
package com.lanlavik.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataApi.DataItemResult;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Simple ping-pong implementation using the Wearable DataApi. A ping posted under
 * "/ping/" is answered with a pingback under "/pingback/<clientId>" carrying the
 * responder's client id and the time it received the ping.
 */
public class Sync implements
        DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "HeartSync";
    private static final int SYNC_TIMEOUT_SECS = 15;

    private GoogleApiClient mClient;
    private String mClientId;
    /**
     * Keys are path prefixes that listen() keeps from overlapping, so at most one key can match
     * any path and HashMap iteration order in onDataChanged cannot change which listener runs.
     */
    private Map<String, Listener> mListeners = new HashMap<String, Listener>();
    /**
     * Responder id mapped to the time, by the responder's clock in milliseconds, at which it saw
     * the ping; a later pingback from the same id overwrites the earlier entry.
     */
    private Map<String, Long> mOtherClients = new HashMap<String, Long>();
    private boolean mDisableWearListener;

    /**
     * The clientId identifies this process in the messages it posts and in its log output.
     */
    public Sync(Context context, String clientId, boolean disableWearListener) {
        mClient = new GoogleApiClient.Builder(context).addApi(Wearable.API)
                .useDefaultAccount()
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mClientId = clientId;
        mDisableWearListener = disableWearListener;

        // These two prefixes must not overlap, or listen() throws and construction fails.
        listen(Constants.PING_URI, new PingListener());
        listen(Constants.PING_BACK_URI, new PingBackListener());
    }

    public void connect() {
        if (!mClient.isConnected()) {
            // With the flag set, this object never receives data events, so neither built-in
            // listener runs and only post() is of use.
            if (!mDisableWearListener) {
                // The listener is also added again in onConnected once the connection completes.
                Wearable.DataApi.addListener(mClient, this);
            }
            mClient.connect();
        }
    }

    public void disconnect() {
        if (mClient.isConnected()) {
            if (!mDisableWearListener) {
                Wearable.DataApi.removeListener(mClient, this);
            }
            mClient.disconnect();
        }
    }

    /**
     * A null contents posts an empty data map at the path; a null cb falls back to
     * DefaultCallback, which only logs the outcome, and either callback is given up to
     * SYNC_TIMEOUT_SECS.
     */
    public void post(String path, DataMap contents, ResultCallback<DataItemResult> cb) {
        Log.i(TAG, mClientId + " posting to " + path);
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
        if (contents != null) {
            dataMapRequest.getDataMap().putAll(contents);
        }
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        PendingResult<DataItemResult> pending = Wearable.DataApi.putDataItem(mClient, request);
        if (cb != null) {
            pending.setResultCallback(cb, SYNC_TIMEOUT_SECS, TimeUnit.SECONDS);
        } else {
            pending.setResultCallback(new DefaultCallback(path), SYNC_TIMEOUT_SECS, TimeUnit.SECONDS);
        }
    }

    public void listen(String prefix, Listener listener) {
        for (String p : mListeners.keySet()) {
            // Overlap is checked in both directions, so registering "/a/b" after "/a" or "/a"
            // after "/a/b" both throw; an identical prefix counts as overlapping, and nothing is
            // stored when the exception is thrown.
            if (p.startsWith(prefix) || prefix.startsWith(p)) {
                throw new RuntimeException("Cannot have two listeners with overlapping" +
                        " prefixes: " + prefix + " " + p);
            }
        }
        mListeners.put(prefix, listener);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, String.format("%s connected", mClientId));
        if (!mDisableWearListener) {
            Wearable.DataApi.addListener(mClient, this);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, String.format("%s connection suspended", mClientId));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, String.format("%s connection failed", mClientId));
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Freezing copies the events so they stay usable after the buffer is released.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        for (DataEvent event : events) {
            final Uri uri = event.getDataItem().getUri();
            String path = uri.getPath();
            for (String prefix : mListeners.keySet()) {
                // The first matching prefix takes the event and the loop stops; an event whose
                // path matches no prefix is dropped, and every event type is dispatched the same
                // way.
                if (path.startsWith(prefix)) {
                    Log.d(TAG, mClientId + " handling incoming URI: " + uri);
                    mListeners.get(prefix).handle(event);
                    break;
                }
            }
        }
    }

    public Map<String, Long> getOtherClients() {
        return mOtherClients;
    }

    public interface Listener {
        void handle(DataEvent de);
    }

    private class PingBackListener implements Listener {
        @Override
        public void handle(DataEvent de) {
            byte[] data = de.getDataItem().getData();
            // An item without a payload is logged and skipped, so mOtherClients is not updated for
            // it.
            if (data == null) {
                Log.e(TAG, "Data item was null: " + de.toString());
            } else {
                DataMap m = DataMap.fromByteArray(data);
                String clientId = m.getString(Constants.CLIENT_ID);
                long timestamp = m.getLong(Constants.TIMESTAMP);
                mOtherClients.put(clientId, timestamp);
            }
        }
    }

    private class PingListener implements Listener {
        @Override
        public void handle(DataEvent de) {
            DataMap map = new DataMap();
            map.putString(Constants.CLIENT_ID, mClientId);
            map.putLong(Constants.TIMESTAMP, System.currentTimeMillis());
            // Appending this instance's id gives each responder its own data item under the
            // pingback prefix, so replies from different clients do not overwrite one another.
            post(Constants.PING_BACK_URI + mClientId, map, null);
        }
    }

    private class DefaultCallback implements ResultCallback<DataItemResult> {
        private final String mUri;
        public DefaultCallback(String uri) {
            mUri = uri;
        }

        @Override
        public void onResult(DataItemResult result) {
            // Failure covers both a rejected put and the timeout set in post(); either way it is
            // only logged.
            if (result.getStatus().isSuccess()) {
                Log.d(TAG, String.format("%s synced %s successfully", mClientId, mUri));
            } else {
                Log.d(TAG, String.format("%s failed syncing %s: %s", mClientId, mUri,
                        result.getStatus().toString()));
            }
        }
    }
}
