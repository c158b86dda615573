/*
 * Reports info-window clicks across processes through Binder. The clicked marker is not copied; it
 * is sent as its delegate's binder, so the receiver can act on the same marker. Proxy writes the
 * binder under transaction 1. Stub reads it, wraps it as an IMarkerDelegate and calls the local
 * onInfoWindowClick.
 */
package com.google.android.m4b.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.m4b.maps.model.internal.IMarkerDelegate;

public interface IInfoWindowClickListener extends IInterface {
  static abstract class Stub extends Binder implements IInfoWindowClickListener {
    
    static final class Proxy implements IInfoWindowClickListener {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void onInfoWindowClick(IMarkerDelegate marker) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token must equal the string Stub enforces, or the receiver rejects the call.
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
          // A null marker is written as a null binder rather than skipped.
          data.writeStrongBinder(marker != null ? marker.asBinder() : null);
          // Flags 0 means the caller waits for the remote handler to finish.
          this.remote.transact(1, data, reply, 0);
          // Turns an exception recorded by the remote side into one thrown here.
          reply.readException();
          return;
        } finally {
          // Recycles both parcels on every path, including failure.
          reply.recycle();
          data.recycle();
        }
      }
    }

    public Stub() {
      // Associates this object with the descriptor for same-process lookups.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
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
          reply.writeString("com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
          return true;
        case 1: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnInfoWindowClickListener");
          // Converts the raw binder back into the marker delegate interface before dispatch.
          this.onInfoWindowClick(IMarkerDelegate.Stub.asInterface(parcel.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
      }
    }
  }

  public abstract void onInfoWindowClick(IMarkerDelegate marker) throws RemoteException;
}
