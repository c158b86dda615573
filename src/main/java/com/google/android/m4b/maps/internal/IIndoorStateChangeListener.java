/*
 * Carries two indoor-map events across processes through Binder, each under its own transaction
 * code. Code 1, the building-focused event, sends only the interface token. Code 2, the
 * level-activated event, adds an indoor building delegate as a binder. Proxy picks the code for
 * each method, and Stub.onTransact switches on it. The codes must stay paired method by method on
 * both sides, because swapping them would send events to the wrong handler.
 */
package com.google.android.m4b.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.m4b.maps.model.internal.IIndoorBuildingDelegate;

public interface IIndoorStateChangeListener extends IInterface {
  static abstract class Stub extends Binder implements IIndoorStateChangeListener {
    
    static final class Proxy implements IIndoorStateChangeListener {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void onIndoorBuildingFocused() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // Every transaction starts with the same token, which Stub checks before dispatch.
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
          // Code 1 has no arguments, so the receiver reads nothing after the token.
          this.remote.transact(1, data, reply, 0);
          // Rethrows any exception the remote handler reported.
          reply.readException();
          return;
        } finally {
          // Returns both parcels to the pool even if the call throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onIndoorLevelActivated(IIndoorBuildingDelegate indoorBuilding) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
          // A null building goes out as a null binder, keeping the slot in place.
          data.writeStrongBinder(indoorBuilding != null ? indoorBuilding.asBinder() : null);
          // Code 2 selects onIndoorLevelActivated in the switch below.
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    public Stub() {
      // Binds the descriptor so a same-process lookup returns this object.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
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
          reply.writeString("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
          return true;
        case 1: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
          // Nothing is read after the token, matching the empty payload Proxy sends.
          this.onIndoorBuildingFocused();
          reply.writeNoException();
          return true;
        }
        case 2: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnIndoorStateChangeListener");
          // Rebuilds the typed building delegate from the raw binder before calling the listener.
          this.onIndoorLevelActivated(IIndoorBuildingDelegate.Stub.asInterface(parcel.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
      }
    }
  }

  public abstract void onIndoorBuildingFocused() throws RemoteException;

  public abstract void onIndoorLevelActivated(IIndoorBuildingDelegate indoorBuilding) throws RemoteException;
}
