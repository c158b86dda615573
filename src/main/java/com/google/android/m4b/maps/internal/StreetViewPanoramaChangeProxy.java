/*
 * Forwards a Street View panorama location to a remote listener as transaction 1 over the held
 * binder. The payload is the token, a presence int, then the location's fields, and the receiver
 * must read them in that order.
 */
package com.google.android.m4b.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.maps.model.StreetViewPanoramaLocation;

final class StreetViewPanoramaChangeProxy
implements IStreetViewPanoramaChangeListener {
    private IBinder remote;

    StreetViewPanoramaChangeProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnStreetViewPanoramaChangeListener");
            // A flag of 1 is followed by the location's fields, and 0 stands for null with nothing
            // after it.
            if (streetViewPanoramaLocation != null) {
                data.writeInt(1);
                streetViewPanoramaLocation.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Blocks until the remote side returns, because flags is 0.
            this.remote.transact(1, data, reply, 0);
            // Surfaces a remote exception as a local throw.
            reply.readException();
            return;
        }
        finally {
            // Frees both parcels on every exit path.
            reply.recycle();
            data.recycle();
        }
    }
}
