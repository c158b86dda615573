/*
 * Creator that rebuilds e1_2 from a parcel. It reads fields until the header's end, taking field 1
 * as an e2_2, field 2 as a typed list and field 3 as a string, and it skips any other id.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.e2_2;

import java.util.List;

public final class f1_2 implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel source) {
      int end = z.b_2.validateObjectHeader(source);
      // Absent fields keep these defaults: e1_2.zzb, e1_2.zza and a null string.
      e2_2 value = e1_2.zzb;
      Object list = e1_2.zza;
      String tag = null;

      while(source.dataPosition() < end) {
         int header = z.b_2.readHeader(source);
         int fieldId = z.b_2.getFieldId(header);
         if (fieldId != 1) {
            if (fieldId != 2) {
               if (fieldId != 3) {
                  z.b_2.skipUnknownField(source, header);
               } else {
                  tag = z.b_2.createString(source, header);
               }
            } else {
               list = z.b_2.createTypedList(source, header, com.google.android.gms.common.internal.e_2.CREATOR);
            }
         } else {
            value = z.b_2.createParcelable(source, header, e2_2.CREATOR);
         }
      }

      z.b_2.ensureAtEnd(source, end);
      // The list is held as an Object and cast back to a List here.
      return new e1_2(value, (List)list, tag);
   }

   @Override
   public final Object[] newArray(int size) {
      return new e1_2[size];
   }
}
