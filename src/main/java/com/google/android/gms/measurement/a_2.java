/*
 * Adapts an r5 instance to the d_2 contract by forwarding each call. Most reads and writes go to
 * the y7 obtained from source.zzq() when the object is built, while zzb, zzp, zzq and zzr reach
 * into r5 directly. Typed value reads and the type-coded zzg call the same y7 getters, so each
 * pair returns the same thing. zzn is the only method that reshapes data: it turns y7's list of ab
 * entries into a map.
 */
package com.google.android.gms.measurement;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.ab;
import com.google.android.gms.measurement.internal.r5;
import com.google.android.gms.measurement.internal.s6;
import com.google.android.gms.measurement.internal.t6;
import com.google.android.gms.measurement.internal.y7;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class a_2 extends d_2 {
   private final r5 zza;
   private final y7 zzb;

   public a_2(r5 source) {
      super((c_2)null);
      Preconditions.checkNotNull(source);
      this.zza = source;
      // Cached once, so every later y7-based call shares this instance; zzq instead fetches
      // source.zzq() again on each call.
      this.zzb = source.zzq();
   }

   @Override
   public final int zza(String name) {
      // zzh is called only for its effect; the result is 25 for any name.
      this.zzb.zzh(name);
      return 25;
   }

   @Override
   public final long zzb() {
      // Read from r5's zzv() component, not through y7.
      return this.zza.zzv().zzq();
   }

   @Override
   public final Boolean zzc() {
      return this.zzb.zzi();
   }

   @Override
   public final Double zzd() {
      return this.zzb.zzj();
   }

   @Override
   public final Integer zze() {
      return this.zzb.zzl();
   }

   @Override
   public final Long zzf() {
      return this.zzb.zzm();
   }

   // 0 selects the string, 1 the long, 2 the double, 3 the integer, anything else the boolean.
   @Override
   public final Object zzg(int type) {
      if(type != 0) {
         if(type != 1) {
            if(type != 2) {
               // Any code outside 0 to 3, for example 4 or -1, falls through to zzi() and gives
               // the Boolean.
               return type != 3?this.zzb.zzi():this.zzb.zzl();
            } else {
               return this.zzb.zzj();
            }
         } else {
            return this.zzb.zzm();
         }
      } else {
         return this.zzb.zzr();
      }
   }

   @Override
   public final String zzh() {
      return this.zzb.zzo();
   }

   @Override
   public final String zzi() {
      return this.zzb.zzp();
   }

   @Override
   public final String zzj() {
      return this.zzb.zzq();
   }

   @Override
   public final String zzk() {
      // Returns zzo(), the same value as zzh().
      return this.zzb.zzo();
   }

   @Override
   public final String zzl() {
      // Same getter that zzg(0) uses.
      return this.zzb.zzr();
   }

   @Override
   public final List zzm(String first, String second) {
      return this.zzb.zzs(first, second);
   }

   @Override
   public final Map zzn(boolean flag) {
      List list = this.zzb.zzt(flag);
      // Sized to the full list, but entries whose zza() is null are skipped, so three entries with
      // one null value give a map of two. A repeated zzb key keeps the last value put.
      ArrayMap map = new ArrayMap(list.size());
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         ab entry = (ab)iterator.next();
         Object value = entry.zza();
         if(value != null) {
            map.put(entry.zzb, value);
         }
      }

      return map;
   }

   @Override
   public final Map zzo(String first, String second, boolean flag) {
      return this.zzb.zzu(first, second, flag);
   }

   @Override
   public final void zzp(String name) {
      // Uses the current elapsedRealtime from r5's zzav() clock; zzr is the same call through zze.
      this.zza.zzd().zzd(name, this.zza.zzav().elapsedRealtime());
   }

   @Override
   public final void zzq(String first, String second, Bundle bundle) {
      this.zza.zzq().zzA(first, second, bundle);
   }

   @Override
   public final void zzr(String name) {
      this.zza.zzd().zze(name, this.zza.zzav().elapsedRealtime());
   }

   @Override
   public final void zzs(String first, String second, Bundle bundle) {
      this.zzb.zzE(first, second, bundle);
   }

   @Override
   public final void zzt(String first, String second, Bundle bundle, long time) {
      // Unlike zzs, this passes the caller's timestamp with fixed flags true and false.
      this.zzb.zzF(first, second, bundle, true, false, time);
   }

   @Override
   public final void zzu(t6 listener) {
      this.zzb.zzK(listener);
   }

   @Override
   public final void zzv(Bundle bundle) {
      this.zzb.zzQ(bundle);
   }

   @Override
   public final void zzw(s6 listener) {
      this.zzb.zzV(listener);
   }

   @Override
   public final void zzx(t6 listener) {
      // Uses y7.zzab, while zzu passes the same listener type to zzK.
      this.zzb.zzab(listener);
   }
}
