package com.google.android.m4b.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class i_2 implements Parcelable {

  /**
   * Width or height value meaning that no dimension was given.
   */
  public static final float NO_DIMENSION = -1;

  /** Whether the overlay is visible. */
  private boolean i  = true;
  /** Whether the overlay is clickable. */
  private boolean m  = false;

  /** Bearing, kept in the range [0, 360) by {@link #bearing(float)}. */
  private float g;

  /** Horizontal anchor. */
  private float k = 0.5F;
  /** Vertical anchor. */
  private float l = 0.5F;

  /** Version code written to the parcel. */
  private final int a;
  /** Image of the overlay. */
  private a_2 b;
  /** Location set by a position call. */
  private m_2 c;
  /** Width. */
  private float d;
  /** Height. */
  private float e;
  /** Bounds set by {@link #positionFromBounds(n_2)}. */
  private n_2 f;
  /** Z index. */
  private float h;
  /** Transparency in the range [0..1]. */
  private float j  = 0;

  i_2(int versionCode, IBinder image, m_2 location, float width,
      float height, n_2 bounds, float bearing, float zIndex, boolean visible,
      float transparency, float anchorU, float anchorV, boolean clickable) {
    // Values are stored as read, without the range checks or the bearing wrap that the setters
    // apply.
    this.a = versionCode;
    this.b = new a_2(com.google.android.m4b.maps.o.b_2.a_2.a(image));
    this.c = location;
    this.d = width;
    this.e = height;
    this.f = bounds;
    this.g = bearing;
    this.h = zIndex;
    this.i = visible;
    this.j = transparency;
    this.k = anchorU;
    this.l = anchorV;
    this.m = clickable;
  }

  @Override
  public final int describeContents() {
    return j_2.CONTENT_DESCRIPTION;
  }

  /**
   * Binder of the image, written as parcel field 2.
   */
  final IBinder a() {
    return b.getRemoteObject().asBinder();
  }

  public final i_2 anchor(float u, float v) {
    // Anchors are not range-checked.
    k = u;
    l = v;
    return this;
  }

  final int b() {
    return a;
  }

  public final i_2 bearing(float bearing) {
    // Java's % keeps the sign of the dividend, hence the added 360. For example, -90 gives (-90 +
    // 360) % 360 = 270, and 720 gives (0 + 360) % 360 = 0.
    this.g = (bearing % 360 + 360) % 360;
    return this;
  }

  public final i_2 clickable(boolean clickable) {
    this.m = clickable;
    return this;
  }

  public final float getAnchorU() {
    return k;
  }

  public final float getAnchorV() {
    return l;
  }

  public final float getBearing() {
    return g;
  }

  public final n_2 getBounds() {
    return f;
  }

  public final float getHeight() {
    return e;
  }

  public final a_2 getImage() {
    return b;
  }

  public final m_2 getLocation() {
    return c;
  }

  public final float getTransparency() {
    return j;
  }

  public final float getWidth() {
    return d;
  }

  public final float getZIndex() {
    return h;
  }

  public final i_2 image(a_2 image) {
    this.b = image;
    return this;
  }

  public final boolean isClickable() {
    return m;
  }

  public final boolean isVisible() {
    return i;
  }

  /**
   * Places the ground overlay at a location with the given width, which may
   * not be negative. The height is set to {@link #NO_DIMENSION}. Fails if
   * the position was already set using positionFromBounds.
   */
  public final i_2 position(m_2 location, float width) {
    // Location and bounds exclude each other: this form requires that no bounds were set, and
    // positionFromBounds requires that no location was set.
    com.google.android.m4b.maps.j.z_2.a(this.f == null,
        "Position has already been set using positionFromBounds");
    com.google.android.m4b.maps.j.z_2.b(location != null, "Location must be specified");
    com.google.android.m4b.maps.j.z_2.b(width >= 0, "Width must be non-negative");
    // Height becomes NO_DIMENSION (-1). The three-argument form rejects negative heights, so -1
    // can only mean that no height was given.
    return a(location, width, NO_DIMENSION);
  }

  /**
   * Places the ground overlay by the given bounds. Fails if a location was
   * already set.
   */
  public final i_2 positionFromBounds(n_2 bounds) {
    com.google.android.m4b.maps.j.z_2.a(c == null,
        "Position has already been set using position: " + c);
    this.f = bounds;
    return this;
  }

  public final i_2 transparency(float transparency) {
    com.google.android.m4b.maps.j.z_2.b(transparency >= 0 && transparency <= 1,
        "Transparency must be in the range [0..1]");
    this.j = transparency;
    return this;
  }

  public final i_2 visible(boolean visible) {
    this.i = visible;
    return this;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    j_2.a(this, dest, flags);
  }

  public final i_2 zIndex(float zIndex) {
    this.h = zIndex;
    return this;
  }

  /**
   * Shared by both position forms; the callers do all checks.
   */
  private i_2 a(m_2 location, float width, float height) {
    this.c = location;
    this.d = width;
    this.e = height;
    return this;
  }

  /**
   * Places the ground overlay at a location with the given width and height,
   * neither of which may be negative. Fails if the position was already set
   * using positionFromBounds.
   */
  public final i_2 position(m_2 location, float width, float height) {
    com.google.android.m4b.maps.j.z_2.a(this.f == null,
        "Position has already been set using positionFromBounds");
    com.google.android.m4b.maps.j.z_2.b(location != null, "Location must be specified");
    com.google.android.m4b.maps.j.z_2.b(width >= 0, "Width must be non-negative");
    com.google.android.m4b.maps.j.z_2.b(height >= 0, "Height must be non-negative");
    return a(location, width, height);
  }

  /**
   * Only this constructor fixes the version; the other takes it from the parcel.
   */
  public i_2() {
    a = 1;
  }

  /**
   * Creator for Parcelable.
   *
   */
  public static final j_2 CREATOR =
      new j_2();

}
