// Stand-in for Play Services' Status (stubs/, see README): the outcome of a data-layer call.
package com.google.android.gms.common.api;

public final class Status {
  public static final Status SUCCESS = new Status(true);

  private final boolean mSuccess;

  private Status(boolean success) {
    mSuccess = success;
  }

  public boolean isSuccess() {
    return mSuccess;
  }

  @Override
  public String toString() {
    return "Status{success=" + mSuccess + "}";
  }
}
