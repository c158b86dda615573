package com.google.android.m4b.maps;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.maps.model.b0_2;
import com.google.android.maps.model.q0_2;

/**
 * Provides methods to convert between screen coordinates and
 * latitude/longitude coordinates.
 */
public final class i_2 {
  /**
   * Every call on this delegate can throw RemoteException. Each method rethrows it as unchecked
   * b0_2.
   */
  private final com.google.android.m4b.maps.y.o_2 delegate;

  /**
   * This constructor is package-private, so instances are only created within this package.
   */
  i_2(com.google.android.m4b.maps.y.o_2 delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns the geographic location that corresponds to a screen location.
   *
   * @param point A Point object on the screen.
   * @return The location corresponding to the provided Point.
   */
  public com.google.android.m4b.maps.model.m_2 fromScreenLocation(Point point) {
    try {
      return delegate.a(com.google.android.m4b.maps.o.d_2.a(point));
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Returns the visible region of the map.
   *
   * @return the visible region of the map.
   */
  public q0_2 getVisibleRegion() {
    try {
      return delegate.a();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Returns a Point representing a pixel location on the map corresponding to
   * the given geographic location.
   *
   * @param latLng The location to be converted to a Point.
   * @return The Point corresponding to the provided location.
   */
  public Point toScreenLocation(com.google.android.m4b.maps.model.m_2 latLng) {
    try {
      // The delegate's result goes through the same helper used in fromScreenLocation and is then
      // cast to Point.
      return (Point) com.google.android.m4b.maps.o.d_2.a(delegate.a(latLng));
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }
}
