/*
 * Carries camera-position callbacks between processes over Binder. Proxy, on the calling side,
 * packs a position into a Parcel and sends it to a remote binder as transaction 1. Stub, on the
 * receiving side, unpacks that transaction and calls the local onCameraChange. Both sides must use
 * the same descriptor string and code 1; otherwise enforceInterface rejects the call, or the
 * default branch hands it to Binder.
 */
package com.google.android.m4b.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.maps.model.CameraPosition;

public interface ICameraChangeListener extends IInterface {
  static abstract class Stub extends Binder implements ICameraChangeListener {
    
    static final class Proxy implements ICameraChangeListener {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void onCameraChange(CameraPosition position) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The receiver checks this token with enforceInterface before it reads any argument.
          parcel.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnCameraChangeListener");
          // A leading int marks presence: 1 followed by the position's fields, or 0 alone for
          // null. Stub reads the flag first, so both sides must keep this order.
          if (position != null) {
            parcel.writeInt(1);
            position.writeToParcel(parcel, 0);
          } else {
            parcel.writeInt(0);
          }
          // Flags 0 makes a two-way call, so this blocks until the remote onTransact returns.
          this.remote.transact(1, parcel, reply, 0);
          // Rethrows on this thread an exception the remote side wrote into the reply.
          reply.readException();
        } finally {
          // Runs even when transact throws, so both pooled parcels always go back to the pool.
          reply.recycle();
          parcel.recycle();
        }
      }
    }

    public Stub() {
      // Registers this object under the descriptor, so a lookup from the same process can return
      // it without a proxy.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnCameraChangeListener");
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
          reply.writeString("com.google.android.m4b.maps.internal.IOnCameraChangeListener");
          return true;
        case 1: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnCameraChangeListener");
          // Mirrors Proxy's layout: a flag of 0 gives a null position, and any other value builds
          // one from the bytes that follow.
          this.onCameraChange(0 != parcel.readInt() ? (CameraPosition.CREATOR.createFromParcel(parcel)) : null);
          reply.writeNoException();
          return true;
        }
      }
    }
  }

  public abstract void onCameraChange(CameraPosition position) throws RemoteException;
}
