/* Stand-in for com.google.android.gms.maps.model.RuntimeRemoteException (Play services, not served here): a failed call into the Play services process. */
package com.google.android.gms.maps.model;

public final class RuntimeRemoteException extends RuntimeException {

    public RuntimeRemoteException(String message) {
        super(message);
    }
}
