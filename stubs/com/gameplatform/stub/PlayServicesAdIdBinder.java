/*
 * Stand-in for Google Play services' advertising id service (an ad service: not rebuilt): a
 * Binder that answers the id request (transaction 1) with an id it makes once. Tests and the
 * example register it with Robolectric for the service's bind intent.
 */
package com.gameplatform.stub;

import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public class PlayServicesAdIdBinder extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Unlike Play services, code 2 (limit-tracking) fails here.
        if (code != 1) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
