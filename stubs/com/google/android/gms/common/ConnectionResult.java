/* Stand-in for com.google.android.gms.common.ConnectionResult (Play services, not served here): the result code of a Play services check or connection. */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
