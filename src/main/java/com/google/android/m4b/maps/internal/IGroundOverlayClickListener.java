/*
 * Reports ground overlay clicks across processes through Binder. The overlay is not copied by
 * value; it is sent as its delegate's binder, so the receiver gets an object it can call back
 * into. Proxy writes that binder under transaction 1. Stub reads it, turns it back into an
 * IGroundOverlayDelegate and calls the local onGroundOverlayClick.
 */
package com.google.android.m4b.maps.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.m4b.maps.model.internal.IGroundOverlayDelegate;

public interface IGroundOverlayClickListener extends IInterface {
  static abstract class Stub extends Binder implements IGroundOverlayClickListener {
    
    static final class Proxy implements IGroundOverlayClickListener {
      private IBinder remote;

      Proxy(IBinder iBinder) {
        this.remote = iBinder;
      }

      @Override
      public final IBinder asBinder() {
        return this.remote;
      }

      @Override
      public final void onGroundOverlayClick(IGroundOverlayDelegate groundOverlay) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          // The token must match the string Stub enforces, or the receiver rejects the call.
          data.writeInterfaceToken("com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
          // A null overlay is still written, as a null binder, so the parcel layout does not
          // change with the argument.
          data.writeStrongBinder(groundOverlay != null ? groundOverlay.asBinder() : null);
          // A blocking two-way call, because flags is 0.
          this.remote.transact(1, data, reply, 0);
          // Surfaces any exception raised by the remote listener.
          reply.readException();
          return;
        } finally {
          // Recycles both parcels whether or not the transaction failed.
          reply.recycle();
          data.recycle();
        }
      }
    }

    public Stub() {
      // Binds the descriptor so local callers can find this object directly.
      attachInterface(this, "com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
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
          reply.writeString("com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
          return true;
        case 1: {
          parcel.enforceInterface("com.google.android.m4b.maps.internal.IOnGroundOverlayClickListener");
          // The delegate arrives as a raw binder and is wrapped back into the typed interface
          // before the listener sees it.
          this.onGroundOverlayClick(IGroundOverlayDelegate.Stub.asInterface(parcel.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
      }
    }
  }

  public abstract void onGroundOverlayClick(IGroundOverlayDelegate groundOverlay) throws RemoteException;
}
