/*
 * Singleton o3_2 whose zza() first reads s3_2.zza, which initializes s3_2, then returns hf.zze().
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.hf;

public final class a3_2 implements o3_2 {
   public static final a3_2 zza = new a3_2();

   @Override
   public final Object zza() {
      r3_2 unused = s3_2.zza;
      return hf.zze();
   }

   private a3_2() {
   }
}
