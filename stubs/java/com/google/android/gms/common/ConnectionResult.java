// Stand-in for Play Services' ConnectionResult (stubs/, see README): the in-process data layer
// never fails to connect, so no result is ever made; the type is what the callbacks declare.
package com.google.android.gms.common;

public class ConnectionResult {
}
