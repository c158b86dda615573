/*
 * Callback that passes each p_2 result received through zzb straight to the result holder given at
 * construction, which the constructor rejects if null.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.common.internal.Preconditions;

final class f0_2 extends q_2 {
   private final com.google.android.gms.common.api.internal.e_2 zza;

   public f0_2(com.google.android.gms.common.api.internal.e_2 resultHolder) {
      Preconditions.checkArgument(resultHolder != null, "listener can't be null.");
      this.zza = resultHolder;
   }

   @Override
   public final void zzb(com.google.android.gms.location.p_2 result) {
      this.zza.setResult(result);
   }
}
