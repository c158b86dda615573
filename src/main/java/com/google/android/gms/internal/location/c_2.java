/*
 * Creator that rebuilds b_2 from a parcel by reading fields until the header's end position,
 * keeping field 1 as the Status and skipping any other field id.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public final class c_2 implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel source) {
      int end = z.b_2.validateObjectHeader(source);
      Status status = null;

      while(source.dataPosition() < end) {
         int header = z.b_2.readHeader(source);
         if (z.b_2.getFieldId(header) != 1) {
            z.b_2.skipUnknownField(source, header);
         } else {
            // A repeated field 1 overwrites the earlier status.
            status = z.b_2.createParcelable(source, header, Status.CREATOR);
         }
      }

      z.b_2.ensureAtEnd(source, end);
      // If field 1 never appears, the status passed here is null.
      return new b_2(status);
   }

   @Override
   public final Object[] newArray(int size) {
      return new b_2[size];
   }
}
