/*
 * Service-side binder base that registers itself under a descriptor. Codes above the user range go
 * to the framework first, and user codes have their interface token checked. Anything not already
 * handled reaches zza, whose base version throws a NullPointerException unless a subclass
 * overrides it.
 */
package com.google.android.gms.internal.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b0_2 extends Binder implements IInterface {
   protected b0_2(String descriptor) {
      this.attachInterface(this, descriptor);
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes above the last user call code go to the framework.
      if (code > 16777215) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      return this.zza(code, data, reply, flags);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   protected boolean zza(int code, Parcel data, Parcel reply, int flags) {
      throw null;
   }
}
