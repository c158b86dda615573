/*
 * Reports polygon clicks across processes through Binder. The polygon is sent as its delegate's
 * binder, so the receiver gets a live handle instead of a copy. Proxy sends it as transaction 1.
 * Stub reads it back through IPolygonDelegate.Stub.asInterface and calls the local onPolygonClick.
 */
package com.google.android.m4b.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.m4b.maps.model.internal.IPolygonDelegate;

public interface IPolygonClickListener extends IInterface {
  static abstract class Stub extends Binder implements IPolygonClickListener {
    
    static final class Proxy implements IPolygonClickListener {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void onPolygonClick(IPolygonDelegate polygon) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The receiver enforces this token before it reads the binder.
          parcel.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnPolygonClickListener");
          // A null polygon is written as a null binder, keeping one slot either way.
          parcel.writeStrongBinder(polygon != null ? polygon.asBinder() : null);
          // Waits for the remote handler, because flags is 0.
          this.remote.transact(1, parcel, reply, 0);
          // Propagates an exception reported by the remote side.
          reply.readException();
        } finally {
          // Recycles both parcels regardless of the outcome.
          reply.recycle();
          parcel.recycle();
        }
      }
    }

    public Stub() {
      // Ties this object to the descriptor for same-process lookups.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnPolygonClickListener");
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
          reply.writeString("com.google.android.m4b.maps.internal.IOnPolygonClickListener");
          return true;
        case 1: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnPolygonClickListener");
          // Turns the incoming binder back into a typed polygon delegate before dispatch.
          this.onPolygonClick(IPolygonDelegate.Stub.asInterface(parcel.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
      }
    }
  }

  public abstract void onPolygonClick(IPolygonDelegate polygon) throws RemoteException;
}
