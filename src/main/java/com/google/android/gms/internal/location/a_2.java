/*
 * Client proxy base for remote calls over an IBinder with a fixed descriptor. zza() supplies a
 * data parcel stamped with the descriptor token. zzA sends it and returns the reply for the caller
 * to read and recycle, while zzB sends it and recycles the reply. Both recycle the data parcel and
 * pass any failure, including the checked RemoteException, through rethrow, so neither declares
 * it.
 */
package com.google.android.gms.internal.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class a_2 implements IInterface {
   private final IBinder zza;
   private final String zzb;

   protected final Parcel zzA(int code, Parcel data) {
      try {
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

         return reply;
      } catch (Throwable thrown) {
         // rethrow itself always throws, so this outer throw only satisfies the compiler's flow
         // check.
         throw rethrow(thrown);
      }
   }

   protected final void zzB(int code, Parcel data) {
      try {
         Parcel reply = Parcel.obtain();

         try {
            this.zza.transact(code, data, reply, 0);
            reply.readException();
         } finally {
            data.recycle();
            reply.recycle();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   protected final Parcel zza() {
      Parcel data = Parcel.obtain();
      data.writeInterfaceToken(this.zzb);
      return data;
   }

   protected a_2(IBinder remote, String descriptor) {
      this.zza = remote;
      this.zzb = descriptor;
   }

   @Override
   public final IBinder asBinder() {
      return this.zza;
   }

   // Throws a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
