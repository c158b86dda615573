/*
 * Forwards a Street View click orientation to a remote listener as transaction 1. The payload is
 * the token, a presence int, then the orientation's fields, and the receiver must read them in
 * that order.
 */
package com.google.android.m4b.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.maps.model.CameraOrientation;

final class StreetViewPanoramaClickProxy
implements IStreetViewPanoramaClickListener {
    private IBinder remote;

    StreetViewPanoramaClickProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onStreetViewPanoramaClick(CameraOrientation cameraOrientation) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnStreetViewPanoramaClickListener");
            // Writes 1 plus the fields for an orientation, or only 0 for null.
            if (cameraOrientation != null) {
                data.writeInt(1);
                cameraOrientation.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // A synchronous call that waits for the remote handler.
            this.remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side recorded.
            reply.readException();
            return;
        }
        finally {
            // Returns both parcels to the pool on success and on failure.
            reply.recycle();
            data.recycle();
        }
    }
}
