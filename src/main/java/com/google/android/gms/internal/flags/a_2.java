/*
 * Base proxy that sends calls through a remote IBinder under a fixed interface descriptor. Callers
 * take a descriptor-stamped parcel from zza(), write arguments, then send it with zzb, which
 * discards the reply, or with zza(int, Parcel), which returns it; both recycle the data parcel.
 */
package com.google.android.gms.internal.flags;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
   private final IBinder zza;
   private final String zzb;

   protected a_2(IBinder remote, String descriptor) {
      this.zza = remote;
      this.zzb = descriptor;
   }

   @Override
   public IBinder asBinder() {
      return this.zza;
   }

   protected final Parcel zza() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(this.zzb);
      return data;
   }

   // Always transacts with code 1, whatever code is passed.
   protected final void zzb(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      try {
         this.zza.transact(1, data, reply, 0);
         reply.readException();
      } finally {
         data.recycle();
         reply.recycle();
      }
   }

   protected final Parcel zza(int code, Parcel data) throws RemoteException {
      Parcel reply = Parcel.obtain();

      try {
         this.zza.transact(code, data, reply, 0);
         reply.readException();
      } catch (RuntimeException e) {
         reply.recycle();
         throw e;
      } finally {
         data.recycle();
      }

      // The caller must recycle the returned reply; it is freed here only when a RuntimeException
      // escapes.
      return reply;
   }
}
