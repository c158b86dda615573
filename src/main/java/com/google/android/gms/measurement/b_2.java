/*
 * Wraps any z7 and forwards each d_2 method to it unchanged. The typed getters zzc, zzd, zze, zzf
 * and zzl have no direct z7 counterpart, so they call z7.zzg with a type code and cast the result.
 * zzn becomes zzo with both strings set to null.
 */
package com.google.android.gms.measurement;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.s6;
import com.google.android.gms.measurement.internal.t6;
import com.google.android.gms.measurement.internal.z7;

import java.util.List;
import java.util.Map;

final class b_2 extends d_2 {
   private final z7 zza;

   public b_2(z7 delegate) {
      super((c_2)null);
      // A null delegate throws here, at construction, instead of on the first forwarded call.
      Preconditions.checkNotNull(delegate);
      this.zza = delegate;
   }

   @Override
   public final int zza(String name) {
      // Returns whatever the delegate returns, unlike a_2, which always answers 25.
      return this.zza.zza(name);
   }

   @Override
   public final long zzb() {
      return this.zza.zzb();
   }

   @Override
   public final Boolean zzc() {
      // Code 4 is expected to yield a Boolean. If the delegate returns another type, the cast
      // throws ClassCastException.
      return (Boolean)this.zza.zzg(4);
   }

   @Override
   public final Double zzd() {
      // Code 2 is cast to Double.
      return (Double)this.zza.zzg(2);
   }

   @Override
   public final Integer zze() {
      // Code 3 is cast to Integer.
      return (Integer)this.zza.zzg(3);
   }

   @Override
   public final Long zzf() {
      // Code 1 is cast to Long.
      return (Long)this.zza.zzg(1);
   }

   @Override
   public final Object zzg(int type) {
      return this.zza.zzg(type);
   }

   @Override
   public final String zzh() {
      return this.zza.zzh();
   }

   @Override
   public final String zzi() {
      return this.zza.zzi();
   }

   @Override
   public final String zzj() {
      return this.zza.zzj();
   }

   @Override
   public final String zzk() {
      return this.zza.zzk();
   }

   @Override
   public final String zzl() {
      // Code 0 is cast to String.
      return (String)this.zza.zzg(0);
   }

   @Override
   public final List zzm(String first, String second) {
      return this.zza.zzm(first, second);
   }

   @Override
   public final Map zzn(boolean flag) {
      // Passing null for both strings lets the delegate's zzo stand in for the one-flag form.
      return this.zza.zzo((String)null, (String)null, flag);
   }

   @Override
   public final Map zzo(String first, String second, boolean flag) {
      return this.zza.zzo(first, second, flag);
   }

   @Override
   public final void zzp(String name) {
      this.zza.zzp(name);
   }

   @Override
   public final void zzq(String first, String second, Bundle bundle) {
      this.zza.zzq(first, second, bundle);
   }

   @Override
   public final void zzr(String name) {
      this.zza.zzr(name);
   }

   @Override
   public final void zzs(String first, String second, Bundle bundle) {
      this.zza.zzs(first, second, bundle);
   }

   @Override
   public final void zzt(String first, String second, Bundle bundle, long time) {
      this.zza.zzt(first, second, bundle, time);
   }

   @Override
   public final void zzu(t6 listener) {
      this.zza.zzu(listener);
   }

   @Override
   public final void zzv(Bundle bundle) {
      this.zza.zzv(bundle);
   }

   @Override
   public final void zzw(s6 listener) {
      this.zza.zzw(listener);
   }

   @Override
   public final void zzx(t6 listener) {
      this.zza.zzx(listener);
   }
}
