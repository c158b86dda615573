/*
 * Abstract base that implements z7 and leaves every method abstract. It adds package-private typed
 * accessors and zzn, which a_2 and b_2 implement alongside the z7 methods.
 */
package com.google.android.gms.measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.s6;
import com.google.android.gms.measurement.internal.t6;
import com.google.android.gms.measurement.internal.z7;

import java.util.List;
import java.util.Map;

abstract class d_2 implements z7 {
   /**
    * The c_2 argument is ignored, and both subclasses pass null.
    */
   d_2(c_2 marker) {
   }

   @Override
   public abstract int zza(String name);

   @Override
   public abstract long zzb();

   /**
    * Package-private, so these cannot implement public z7 methods; they are reachable only within
    * this package.
    */
   abstract Boolean zzc();

   abstract Double zzd();

   abstract Integer zze();

   abstract Long zzf();

   /**
    * The int selects which kind of value is returned.
    */
   @Override
   public abstract Object zzg(int type);

   @Override
   public abstract String zzh();

   @Override
   public abstract String zzi();

   @Override
   public abstract String zzj();

   @Override
   public abstract String zzk();

   abstract String zzl();

   @Override
   public abstract List zzm(String first, String second);

   /**
    * Map form of the stored values, selected by a single flag.
    */
   abstract Map zzn(boolean flag);

   @Override
   public abstract Map zzo(String first, String second, boolean flag);

   @Override
   public abstract void zzp(String name);

   @Override
   public abstract void zzq(String first, String second, Bundle bundle);

   @Override
   public abstract void zzr(String name);

   @Override
   public abstract void zzs(String first, String second, Bundle bundle);

   /**
    * The long is a caller-supplied timestamp for the event.
    */
   @Override
   public abstract void zzt(String first, String second, Bundle bundle, long time);

   @Override
   public abstract void zzu(t6 listener);

   @Override
   public abstract void zzv(Bundle bundle);

   @Override
   public abstract void zzw(s6 listener);

   @Override
   public abstract void zzx(t6 listener);
}
