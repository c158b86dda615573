/*
 * Singleton o3_2 whose zza() first reads s3_2.zza, which initializes s3_2, then returns dd.zzK().
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.dd;

public final class a1_2 implements o3_2 {
   public static final a1_2 zza = new a1_2();

   @Override
   public final Object zza() {
      r3_2 unused = s3_2.zza;
      return dd.zzK();
   }

   private a1_2() {
   }
}
