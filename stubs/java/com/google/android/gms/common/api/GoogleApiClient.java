// Stand-in for Play Services' GoogleApiClient (stubs/, see README): connecting to the in-process
// data layer always succeeds and is reported to the connection callbacks at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() sets the flag and runs every added onConnected synchronously inside the call, unlike
 * Play Services, which returns at once and connects in the background; added APIs and failure
 * listeners are ignored.
 */
public final class GoogleApiClient {

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  private final List<ConnectionCallbacks> mCallbacks;
  private boolean mConnected;

  private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
    mCallbacks = callbacks;
  }

  public void connect() {
    mConnected = true;
    for (ConnectionCallbacks callbacks : mCallbacks) {
      callbacks.onConnected(null);
    }
  }

  public void disconnect() {
    mConnected = false;
  }

  public boolean isConnected() {
    return mConnected;
  }

  public static final class Builder {
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

    public Builder(Context context) {
    }

    public Builder addApi(Api api) {
      return this;
    }

    public Builder useDefaultAccount() {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      mCallbacks.add(callbacks);
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(mCallbacks);
    }
  }
}
