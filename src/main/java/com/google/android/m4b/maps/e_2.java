/*
 * Implements the Parcelable creator for d_2. The static method a writes each option under a
 * numeric field id, 1 through 15 with 13 unused. createFromParcel reads the entries back by id, in
 * whatever order they appear, and passes them to the d_2 constructor. Both sides must keep the
 * same id-to-value mapping and value types, or fields land in the wrong slots.
 */
package com.google.android.m4b.maps;

import android.os.Parcel;
import android.os.Parcelable;

public class e_2 implements Parcelable.Creator<d_2> {

  static void a(d_2 options, Parcel parcel,
      int flags) {
    // The value from this opening call is passed to the closing call at the end, so every field
    // write must sit between the two.
    int start = w1.b_2.a(parcel);
    w1.b_2.a(parcel, 1, options.a());
    w1.b_2.a(parcel, 2, options.b());
    w1.b_2.a(parcel, 3, options.c());
    w1.b_2.a(parcel, 4, options.getMapType());
    w1.b_2.a(parcel, 5, options.getCamera(), flags, false);
    w1.b_2.a(parcel, 6, options.d());
    w1.b_2.a(parcel, 7, options.e());
    w1.b_2.a(parcel, 8, options.f());
    w1.b_2.a(parcel, 9, options.g());
    w1.b_2.a(parcel, 10, options.h());
    w1.b_2.a(parcel, 11, options.i());
    w1.b_2.a(parcel, 12, options.j());
    // No value is written under id 13, and the reader's switch has no case 13 either.
    w1.b_2.a(parcel, 14, options.k());
    w1.b_2.a(parcel, 15, options.l());
    w1.b_2.a(parcel, start);
  }

  @Override
  public d_2 createFromParcel(Parcel parcel) {
    // When an id is absent from the parcel, its flag stays -1 and mapType and version stay 0, and
    // these defaults reach the constructor.
    byte flag12 = -1;
    byte flag11 = -1;
    byte flag10 = -1;
    byte flag9 = -1;
    byte flag8 = -1;
    byte flag7 = -1;
    byte flag6 = -1;
    com.google.android.m4b.maps.model.c_2 camera = null;
    int mapType = 0;
    byte flag3 = -1;
    byte flag2 = -1;
    int version = 0;
    byte flag14 = -1;
    byte flag15 = -1;
    int end = w1.a_2.a(parcel);
    while (parcel.dataPosition() < end) {
      int code = parcel.readInt();
      // Only the low 16 bits of the header choose the field; for example, a header whose low half
      // is 4 fills mapType.
      switch(0xFFFF & code) {
        case 2:
          flag2 = w1.a_2.d(parcel, code);
          break;
        case 3:
          flag3 = w1.a_2.d(parcel, code);
          break;
        case 5:
          camera = w1.a_2.a(parcel, code, com.google.android.m4b.maps.model.c_2.CREATOR);
          break;
        case 6:
          flag6 = w1.a_2.d(parcel, code);
          break;
        case 4:
          mapType = w1.a_2.f(parcel, code);
          break;
        case 7:
          flag7 = w1.a_2.d(parcel, code);
          break;
        case 8:
          flag8 = w1.a_2.d(parcel, code);
          break;
        case 9:
          flag9 = w1.a_2.d(parcel, code);
          break;
        case 10:
          flag10 = w1.a_2.d(parcel, code);
          break;
        case 11:
          flag11 = w1.a_2.d(parcel, code);
          break;
        case 12:
          flag12 = w1.a_2.d(parcel, code);
          break;
        case 14:
          flag14 = w1.a_2.d(parcel, code);
          break;
        case 15:
          flag15 = w1.a_2.d(parcel, code);
          break;
        case 1:
          version = w1.a_2.f(parcel, code);
          break;
        default:
          // Any id without a case, such as 13, goes to this call and sets no field.
          w1.a_2.b(parcel, code);
      }
    }
    // Ending past end means a field's length did not match its data, so it throws rather than
    // return a partly read object.
    if (parcel.dataPosition() != end) {
      throw new w1.a_2.a_3(
          "Overread allowed size end=" + end, parcel);
    }
    // The argument order must match d_2's constructor; id 13 contributes no argument.
    return new d_2(version, flag2, flag3, mapType, camera, flag6, flag7,
        flag8, flag9, flag10, flag11, flag12, flag14, flag15);
  }

  @Override
  public d_2[] newArray(int size) {
    return new d_2[size];
  }

  public static final int CONTENT_DESCRIPTION = 0;
}
