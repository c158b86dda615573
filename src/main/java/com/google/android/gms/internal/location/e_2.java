/*
 * API call that, when run, checks that its request is non-null and wraps itself in a c0_2
 * callback, so the reported status code becomes this call's result. It then sends the request to
 * the service's zzm through the client.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.common.internal.Preconditions;

final class e_2 extends f_2 {
   final com.google.android.gms.location.r1_2 zza;

   e_2(g_2 owner, com.google.android.gms.common.api.g_2 apiClient, com.google.android.gms.location.r1_2 request) {
      super(apiClient);
      this.zza = request;
   }

   @Override
   protected final void doExecute(com.google.android.gms.common.api.a_2.b_2 client) {
      com.google.android.gms.common.internal.d_2 gmsClient = (com.google.android.gms.internal.location.g0_2)client;
      com.google.android.gms.location.r1_2 request = this.zza;
      Preconditions.checkNotNull(request, "removeGeofencingRequest can't be null.");
      Preconditions.checkNotNull(this, "ResultHolder not provided.");
      c0_2 callback = new c0_2(this);
      ((n_2)gmsClient.getService()).zzm(request, callback);
   }
}
