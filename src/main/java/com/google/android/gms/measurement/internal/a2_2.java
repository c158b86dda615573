/*
 * Singleton o3_2 whose zza() first reads s3_2.zza, which initializes s3_2, then returns se.zzd().
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.se;

public final class a2_2 implements o3_2 {
   public static final a2_2 zza = new a2_2();

   @Override
   public final Object zza() {
      r3_2 unused = s3_2.zza;
      return se.zzd();
   }

   private a2_2() {
   }
}
