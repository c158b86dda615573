/*
 * Forwards each location received through zzd to the wrapped ListenerHolder as a d0_2
 * notification, and zzc clears the holder; both synchronize on this object.
 */
package com.google.android.gms.internal.location;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;

final class e0_2 extends com.google.android.gms.location.e1_2 {
   private final ListenerHolder zza;

   e0_2(ListenerHolder holder) {
      this.zza = holder;
   }

   public final synchronized void zzc() {
      this.zza.clear();
   }

   @Override
   public final synchronized void zzd(Location location) {
      this.zza.notifyListener(new d0_2(this, location));
   }
}
