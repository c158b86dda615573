/*
 * Reports polyline clicks across processes through Binder. The polyline is sent as its delegate's
 * binder, so the receiver works with the same object. Proxy writes it under transaction 1. Stub
 * reads it, wraps it with IPolylineDelegate.Stub.asInterface and calls the local onPolylineClick.
 */
package com.google.android.m4b.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.m4b.maps.model.internal.IPolylineDelegate;

public interface IPolylineClickListener extends IInterface {
  static abstract class Stub extends Binder implements IPolylineClickListener {
    
    static final class Proxy implements IPolylineClickListener {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void onPolylineClick(IPolylineDelegate polyline) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token must match the string that Stub enforces.
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnPolylineClickListener");
          // A null polyline goes out as a null binder, so the payload shape stays constant.
          data.writeStrongBinder(polyline != null ? polyline.asBinder() : null);
          // A synchronous call that blocks until the remote side returns.
          this.remote.transact(1, data, reply, 0);
          // Rethrows any exception sent back in the reply.
          reply.readException();
          return;
        } finally {
          // Returns both parcels to the pool even after a failure.
          reply.recycle();
          data.recycle();
        }
      }
    }

    public Stub() {
      // Registers the descriptor so callers in this process can reach this object directly.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnPolylineClickListener");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        default:
          return super.onTransact(code, parcel, reply, flags);
        // IBinder.INTERFACE_TRANSACTION
        case 1598968902:
          reply.writeString("com.google.android.m4b.maps.internal.IOnPolylineClickListener");
          return true;
        case 1: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnPolylineClickListener");
          // Rebuilds the polyline delegate from the raw binder before calling the listener.
          this.onPolylineClick(IPolylineDelegate.Stub.asInterface(parcel.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
      }
    }
  }

  public abstract void onPolylineClick(IPolylineDelegate polyline) throws RemoteException;
}
