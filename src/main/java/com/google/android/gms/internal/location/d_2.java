/*
 * Pending API call that holds a request and a PendingIntent. When run, it casts the client to g0_2
 * and forwards both to zzq, passing itself along as well.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;

final class d_2 extends f_2 {
   final com.google.android.gms.location.i_2 zza;
   final PendingIntent zzb;

   d_2(g_2 owner, com.google.android.gms.common.api.g_2 apiClient, com.google.android.gms.location.i_2 request, PendingIntent intent) {
      super(apiClient);
      this.zza = request;
      this.zzb = intent;
   }

   @Override
   protected final void doExecute(com.google.android.gms.common.api.a_2.b_2 client) {
      ((com.google.android.gms.internal.location.g0_2)client).zzq(this.zza, this.zzb, this);
   }
}
