// Stand-in for Play Services' Api (stubs/, see README): the token that names an API to a client.
package com.google.android.gms.common.api;

public final class Api {
}
