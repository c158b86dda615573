/*
 * Service-side binder base: the constructor registers this object under a descriptor, and
 * onTransact checks that descriptor on user call codes, then hands unhandled calls to
 * dispatchTransaction, which subclasses override and which returns false here.
 */
package com.google.android.gms.internal.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b_2 extends Binder implements IInterface {
   private static Object zzc;

   protected b_2(String descriptor) {
      this.attachInterface(this, descriptor);
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      boolean handled = false;
      // Codes above the last user call code go to the framework.
      if (code > 16777215) {
         handled = super.onTransact(code, data, reply, flags);
      } else {
         // A caller whose interface token differs makes this throw, so dispatch is never reached.
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      return handled ? true : this.dispatchTransaction(code, data, reply, flags);
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
      return false;
   }
}
