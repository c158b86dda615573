/*
 * Parcelable result that carries one Status, with zza as a shared success instance. writeToParcel
 * stores the status as field 1 inside an object header, the layout that the c_2 creator set as
 * CREATOR reads back.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class b_2 extends z.a_2 implements Result {
   public static final b_2 zza = new b_2(Status.RESULT_SUCCESS);
   public static final Parcelable.Creator<b_2> CREATOR = new c_2();
   private final Status zzb;

   public b_2(Status status) {
      this.zzb = status;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int header = z.c_2.beginObjectHeader(dest);
      z.c_2.writeParcelable(dest, 1, this.zzb, flags, false);
      z.c_2.finishObjectHeader(dest, header);
   }

   @Override
   public final Status getStatus() {
      return this.zzb;
   }
}
