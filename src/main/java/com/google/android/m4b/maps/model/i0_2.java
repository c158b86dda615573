/*
 * Immutable tilt-and-bearing pair that normalizes both values on construction and can be sent
 * through a parcel. The public constructor stamps version code 1. The package-private constructor
 * takes the version that j0_2 reads back, so it survives a round trip. The nested a_2 builder
 * stores whatever it is given and checks nothing; its build goes through the public constructor,
 * so the tilt range check and the bearing wrap happen there.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Holds a tilt and a bearing.
 */
public class i0_2 implements Parcelable {
  public final float bearing;

  public final float tilt;

  /** Version code written to the parcel. */
  private final int a;

  public i0_2(float tilt, float bearing) {
    this(1, tilt, bearing);
  }

  i0_2(int versionCode, float tilt, float bearing) {
    com.google.android.m4b.maps.j.z_2.b(-90.0f <= tilt && tilt <= 90.0f, "Tilt needs to be between -90 and 90 inclusive");
    // Example of the bearing wrap below: -90 gives -90 % 360 + 360 = 270; 450 gives 90; -0 gives
    // 360 % 360 = 0, so the bearing, like the tilt, is never -0.
    this.a = versionCode;
    // add 0 to change -0 to +0
    this.tilt = 0.0f + tilt;

    // forces range to 0 <= x < 360
    this.bearing = (bearing > 0.f ? bearing : bearing % 360.f + 360.f) % 360.f;
  }


  public static final class a_2 {
    /**
     * See {@link i0_2#bearing}
     */
    public float bearing;

    /**
     * See {@link i0_2#tilt}
     */
    public float tilt;

    public a_2() {}

    public a_2(i0_2 orient) {
      bearing = orient.bearing;
      tilt = orient.tilt;
    }

    /**
     * See {@link i0_2#bearing}
     */
    public final a_2 bearing(float newBearing) {
      bearing = newBearing;
      return this;
    }

    /**
     * See {@link i0_2#tilt}
     */
    public final a_2 tilt(float newTilt) {
      tilt = newTilt;
      return this;
    }

    public final i0_2 build() {
      return new i0_2(tilt, bearing);
    }
  }

  public static a_2 builder() {
    return new a_2();
  }

  public static a_2 builder(i0_2 priorCamera) {
    return new a_2(priorCamera);
  }


  final int a() {
    return a;
  }

 @Override
 public boolean equals(Object obj) {
   if (this == obj) {
     return true;
   }
   if (!(obj instanceof i0_2)) {
     return false;
   }
   i0_2 o = (i0_2) obj;
   // Comparing bit patterns makes NaN equal to itself; -0 cannot cause a mismatch because the
   // constructor already turned it into +0.
   return Float.floatToIntBits(tilt) == Float.floatToIntBits(o.tilt) &&
       Float.floatToIntBits(bearing) == Float.floatToIntBits(o.bearing);
 }

 @Override
 public int hashCode() {
   // The floats are boxed, and Float hashes by its bit pattern, which matches equals.
   return Arrays.hashCode(new Object[] {tilt, bearing});
 }

 @Override
 public String toString() {
   return com.google.android.m4b.maps.j.y_2.a(this)
       .a("tilt", tilt)
       .a("bearing", bearing)
       .toString();
 }

 @Override
 public void writeToParcel(Parcel out, int flags) {
   j0_2.a(this, out);
 }

 @Override
 public int describeContents() {
   return j0_2.CONTENT_DESCRIPTION;
 }

  /**
   * Creator for Parcelable.
   *
   */
 public static final j0_2 CREATOR = new j0_2();
}
