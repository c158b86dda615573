/*
 * Notifier that hands one captured Location to a LocationListener. The owner argument is not
 * stored, and a failed notification is ignored.
 */
package com.google.android.gms.internal.location;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.location.LocationListener;

final class d0_2 implements ListenerHolder.Notifier {
   final Location zza;

   @Override
   public final void notifyListener(Object listener) {
      ((LocationListener)listener).onLocationChanged(this.zza);
   }

   @Override
   public final void onNotifyListenerFailed() {
   }

   d0_2(e0_2 owner, Location location) {
      this.zza = location;
   }
}
