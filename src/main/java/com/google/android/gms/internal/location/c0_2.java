/*
 * Callback that turns the integer code from each of its three callbacks into a Status and delivers
 * it to the result holder given at construction, which must not be null. The array and
 * PendingIntent arguments are ignored.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

final class c0_2 extends k_2 {
   private final com.google.android.gms.common.api.internal.e_2 zza;

   public c0_2(com.google.android.gms.common.api.internal.e_2 resultHolder) {
      Preconditions.checkArgument(resultHolder != null, "listener can't be null.");
      this.zza = resultHolder;
   }

   // Success and codes 1000 to 1005 pass through; any other code becomes 13.
   private final void zze(int code) {
      // For example 1003 passes unchanged, while 7 or 1006 both become 13.
      if (code != 0 && (code < 1000 || code >= 1006)) {
         code = 13;
      }

      this.zza.setResult(new Status(code));
   }

   @Override
   public final void zzb(int code, String[] ids) {
      this.zze(code);
   }

   @Override
   public final void zzc(int code, PendingIntent intent) {
      this.zze(code);
   }

   @Override
   public final void zzd(int code, String[] ids) {
      this.zze(code);
   }
}
