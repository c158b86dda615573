/*
 * Holds a width, a height and a byte array, parceled through l0_2 with a version code. The public
 * constructor stamps version 1, and l0_2 restores the stored version through the package-private
 * one.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class k0_2 implements Parcelable {

  public final byte[] data;
  public final int height;
  public final int width;

  /** Version code written to the parcel. */
  private final int a;

  public k0_2(int width, int height, byte[] data) {
    this(1, width, height, data);
  }

  k0_2(int versionCode, int width, int height, byte[] data) {
    this.a = versionCode;
    this.width = width;
    this.height = height;
    // The array reference is kept as passed, with no copy.
    this.data = data;
  }

  @Override
  public final int describeContents() {
    return l0_2.CONTENT_DESCRIPTION;
  }

  final int a() {
    return a;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    l0_2.a(this, out);
  }

  /**
   * Creator for Parcelable.
   *
   */
  public static final l0_2 CREATOR = new l0_2();
}
