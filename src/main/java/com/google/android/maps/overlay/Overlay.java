package com.google.android.maps.overlay;

import android.graphics.Canvas;

/**
 * A map layer that is drawn with a TileProjection and offered taps. onTap returns true to consume
 * a tap.
 */
public interface Overlay {

  /**
   * Renders the overlay to the given {@link Canvas}.
   *
   * <p>{@link TileProjection} should be used to project LatLngs to pixel coordinates.
   */
  public void drawOverlay(Canvas canvas, TileProjection projection);

  /**
   * Called when tap event passes to the Overlay.
   *
   * @param x screen coordinate.
   * @param y screen coordinate.
   * @return whether the tap has been handled.
   */
  public boolean onTap(float x, float y);

  /**
   * The z-index of the overlay.
   */
  public float getZIndex();
}
