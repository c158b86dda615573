/*
 * Singleton o3_2 whose zza() first reads s3_2.zza, which initializes s3_2, then returns dd.zzm().
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.dd;

public final class a0_2 implements o3_2 {
   public static final a0_2 zza = new a0_2();

   @Override
   public final Object zza() {
      r3_2 unused = s3_2.zza;
      return dd.zzm();
   }

   private a0_2() {
   }
}
