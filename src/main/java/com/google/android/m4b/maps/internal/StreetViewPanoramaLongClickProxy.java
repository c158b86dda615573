/*
 * Forwards a Street View long-click orientation to a remote listener through ObjectCallback's
 * onMapEvent. It uses the same flag-then-fields layout and transaction 1 as the other Street View
 * proxies, but with its own interface token.
 */
package com.google.android.m4b.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.maps.model.CameraOrientation;

final class StreetViewPanoramaLongClickProxy
implements ObjectCallback {
    private IBinder remote;

    StreetViewPanoramaLongClickProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onMapEvent(CameraOrientation cameraOrientation) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnStreetViewPanoramaLongClickListener");
            // Writes 1 plus the fields for an orientation, or only 0 for null.
            if (cameraOrientation != null) {
                data.writeInt(1);
                cameraOrientation.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Blocks until the remote handler finishes, because flags is 0.
            this.remote.transact(1, data, reply, 0);
            // Propagates a remote failure as a local exception.
            reply.readException();
            return;
        }
        finally {
            // Recycles both parcels regardless of how the call ended.
            reply.recycle();
            data.recycle();
        }
    }
}
