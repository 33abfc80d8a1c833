// Stand-in for Play Services' DataApi (stubs/, see README): an in-process data layer. A put
// delivers the item, on the main thread, to every listener added here and to every live
// WearableListenerService, as Play Services does for the apps on both devices.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps no stored items and ignores the client argument; each put queues its events to the main
 * looper for the listeners and services registered at the moment of the put, and its result always
 * reports success, where Play Services can report failure.
 */
public final class DataApi {

  public interface DataListener {
    void onDataChanged(DataEventBuffer dataEvents);
  }

  public interface DataItemResult {
    Status getStatus();

    DataItem getDataItem();
  }

  final Set<DataListener> mListeners = new LinkedHashSet<>();
  final Set<WearableListenerService> mServices = new LinkedHashSet<>();

  DataApi() {
  }

  public synchronized void addListener(GoogleApiClient client, DataListener listener) {
    mListeners.add(listener);
  }

  public synchronized void removeListener(GoogleApiClient client, DataListener listener) {
    mListeners.remove(listener);
  }

  public synchronized PendingResult<DataItemResult> putDataItem(GoogleApiClient client,
                                                                PutDataRequest request) {
    final DataItem item = new DataItem(request.getUri(), request.getData());
    final List<DataListener> listeners = new ArrayList<>(mListeners);
    final List<WearableListenerService> services = new ArrayList<>(mServices);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        List<DataEvent> events = Collections.singletonList(new DataEvent(item));
        for (DataListener listener : listeners) {
          listener.onDataChanged(new DataEventBuffer(events));
        }
        for (WearableListenerService service : services) {
          service.onDataChanged(new DataEventBuffer(events));
        }
      }
    });
    return new PendingResult<DataItemResult>(new DataItemResult() {
      @Override
      public Status getStatus() {
        return Status.SUCCESS;
      }

      @Override
      public DataItem getDataItem() {
        return item;
      }
    });
  }
}
