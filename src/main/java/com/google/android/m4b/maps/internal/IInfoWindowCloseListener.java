/*
 * Reports info-window close events across processes through Binder. The marker whose window closed
 * is sent as its delegate's binder, not as copied data. Proxy sends it as transaction 1. Stub
 * reads it back, wraps it as an IMarkerDelegate and calls the local onInfoWindowClose.
 */
package com.google.android.m4b.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.m4b.maps.model.internal.IMarkerDelegate;

public interface IInfoWindowCloseListener extends IInterface {
  static abstract class Stub extends Binder implements IInfoWindowCloseListener {
    
    static final class Proxy implements IInfoWindowCloseListener {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void onInfoWindowClose(IMarkerDelegate marker) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // Must match the string enforced in onTransact on the receiving side.
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnInfoWindowCloseListener");
          // A null marker becomes a null binder, so the layout stays fixed.
          data.writeStrongBinder(marker != null ? marker.asBinder() : null);
          // A blocking call that returns only after the remote listener runs.
          this.remote.transact(1, data, reply, 0);
          // Rethrows any failure the remote listener recorded.
          reply.readException();
          return;
        } finally {
          // Frees both pooled parcels even when the transaction throws.
          reply.recycle();
          data.recycle();
        }
      }
    }

    public Stub() {
      // Registers the descriptor so a same-process caller gets this object itself.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnInfoWindowCloseListener");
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
          reply.writeString("com.google.android.m4b.maps.internal.IOnInfoWindowCloseListener");
          return true;
        case 1: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnInfoWindowCloseListener");
          // Restores the typed marker delegate from the binder before calling the handler.
          this.onInfoWindowClose(IMarkerDelegate.Stub.asInterface(parcel.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
      }
    }
  }

  public abstract void onInfoWindowClose(IMarkerDelegate marker) throws RemoteException;
}
