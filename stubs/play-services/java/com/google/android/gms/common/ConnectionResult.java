// Stand-in for Play services: the result codes of a connection check.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
