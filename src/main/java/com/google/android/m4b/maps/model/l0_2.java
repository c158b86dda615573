/*
 * Writes and reads k0_2 as tagged fields. The static a, called from k0_2.writeToParcel, puts the
 * version code, width, height and data under ids 1 to 4 inside one object. createFromParcel reads
 * them back in any order until the object end.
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
public class l0_2 implements Parcelable.Creator<k0_2> {
  public static final int CONTENT_DESCRIPTION = 0;

  static void a(k0_2 instance, Parcel out) {
    int dataPosition = ParcelWriter.beginObject(out);
    ParcelWriter.writeInt(out, 1, instance.a());
    ParcelWriter.writeInt(out, 2, instance.width);
    ParcelWriter.writeInt(out, 3, instance.height);
    ParcelWriter.writeByteArray(out, 4, instance.data, false);
    ParcelWriter.finishObject(out, dataPosition);
  }

  @Override
  public k0_2 createFromParcel(Parcel parcel) {
    int width = 0;
    int height = 0;
    // If id 4 never appears, data stays null and is passed through that way.
    byte data[] = null;
    int versionCode = 0;
    int end = ParcelReader.readObjectEnd(parcel);
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // The header's low 16 bits pick the field, and anything other than 1 to 4 is skipped, so
      // extra fields do not break the read.
      switch ((char) header) {
      case 1: // '\001'
        versionCode = ParcelReader.readInt(parcel, header);
        break;

      case 2: // '\002'
        width = ParcelReader.readInt(parcel, header);
        break;

      case 3: // '\003'
        height = ParcelReader.readInt(parcel, header);
        break;

      case 4: // '\004'
        data = ParcelReader.readByteArray(parcel, header);
        break;

      default:
        ParcelReader.skipField(parcel, header);
        break;
      }
    }
    // The loop ends when position reaches end, so an unequal position means a field read overran
    // the object.
    if (parcel.dataPosition() != end) {
      throw new ParcelReader.ReadException((new StringBuilder(37)).append("Overread allowed size end=").append(end).toString(),
          parcel);
    } else {
      // The width, height and array length are passed on unchecked, and the version read from the
      // parcel is kept.
      return new k0_2(versionCode, width, height, data);
    }
  }

  @Override
  public k0_2[] newArray(int size) {
    return new k0_2[size];
  }
}
