// Stand-in for Play Services' WearableListenerService (stubs/, see README): a live service gets
// every item put on the in-process data layer; it joins when created and leaves when destroyed.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

  @Override
  public void onCreate() {
    super.onCreate();
    synchronized (Wearable.DataApi) {
      Wearable.DataApi.mServices.add(this);
    }
  }

  @Override
  public void onDestroy() {
    synchronized (Wearable.DataApi) {
      Wearable.DataApi.mServices.remove(this);
    }
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onDataChanged(DataEventBuffer dataEvents) {
  }
}
