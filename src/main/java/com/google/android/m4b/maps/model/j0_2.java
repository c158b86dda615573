/*
 * Writes and reads i0_2 as tagged fields. The static a, called from i0_2.writeToParcel, writes the
 * version code, tilt and bearing under ids 1 to 3 between beginObject and finishObject.
 * createFromParcel reads fields in any order until the object end.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;
import parcels.ParcelWriter;

/**
 * Creator for Parcelable.
 *
 */
public class j0_2 implements Parcelable.Creator<i0_2> {
  public static final int CONTENT_DESCRIPTION = 0;

  static void a(i0_2 instance, Parcel out) {
    int dataPosition = ParcelWriter.beginObject(out);
    ParcelWriter.writeInt(out, 1, instance.a());
    ParcelWriter.writeFloat(out, 2, instance.tilt);
    ParcelWriter.writeFloat(out, 3, instance.bearing);
    ParcelWriter.finishObject(out, dataPosition);
  }

  @Override
  public i0_2 createFromParcel(Parcel parcel) {
    int versionCode = 0;
    int end = ParcelReader.readObjectEnd(parcel);
    float tilt = 0.0F;
    float bearing = 0.0F;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The cast keeps only the low 16 bits of the header as the field id; unknown ids are
      // skipped, and missing fields keep their zero defaults.
      switch ((char) header) {
      case 1: // '\001'
        versionCode = ParcelReader.readInt(parcel, header);
        break;

      case 2: // '\002'
        tilt = ParcelReader.readFloat(parcel, header);
        break;

      case 3: // '\003'
        bearing = ParcelReader.readFloat(parcel, header);
        break;

      default:
        ParcelReader.skipField(parcel, header);
        break;
      }
    }
    // The loop stops once the position reaches end, so any other value means a read went past it.
    if (parcel.dataPosition() != end) {
      throw new ParcelReader.ReadException((new StringBuilder(37)).append("Overread allowed size end=").append(end).toString(),
          parcel);
    } else {
      // The checking constructor runs again, so a read-back bearing is re-wrapped.
      return new i0_2(versionCode, tilt, bearing);
    }
  }

  @Override
  public i0_2[] newArray(int size) {
    return new i0_2[size];
  }
}
