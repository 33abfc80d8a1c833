// Stand-in for Play Services' PendingResult (stubs/, see README): the in-process data layer has
// its result at once, so the callback is posted to the main thread, as Play Services delivers it.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
  private final R mResult;

  public PendingResult(R result) {
    mResult = result;
  }

  public void setResultCallback(final ResultCallback<? super R> callback, long time, TimeUnit unit) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onResult(mResult);
      }
    });
  }
}
