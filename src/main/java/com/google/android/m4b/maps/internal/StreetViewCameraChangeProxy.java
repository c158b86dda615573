/*
 * Forwards a Street View camera to a remote listener as transaction 1 over the held binder. The
 * receiver must read the token, then a presence int, then the camera's fields, in that order.
 */
package com.google.android.m4b.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.maps.model.StreetViewPanoramaCamera;

final class StreetViewCameraChangeProxy
implements IStreetViewCameraChangeListener {
    private IBinder remote;

    StreetViewCameraChangeProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera streetViewPanoramaCamera) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnStreetViewPanoramaCameraChangeListener");
            // Writes 1 followed by the fields for a camera, or 0 alone for null, so the receiver
            // can tell the two apart.
            if (streetViewPanoramaCamera != null) {
                data.writeInt(1);
                streetViewPanoramaCamera.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flags 0 makes this a blocking two-way call.
            this.remote.transact(1, data, reply, 0);
            // Rethrows an exception reported by the remote listener.
            reply.readException();
            return;
        }
        finally {
            // Recycles both parcels even if the transaction throws.
            reply.recycle();
            data.recycle();
        }
    }
}
