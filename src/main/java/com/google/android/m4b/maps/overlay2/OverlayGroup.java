/*
 * Combines overlay items into a single heads-up-display layer. Each callback is passed to the
 * items in list order, and input events stop at the first item that reports handling them. Drawing
 * sets up a pixel-space projection once for all items and restores the GL matrices afterwards.
 * onPress records the accepting item so that onRelease reaches only that item.
 */
package com.google.android.m4b.maps.overlay2;

import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.render.Layer;
import com.google.android.m4b.maps.render.RenderState;
import com.google.android.m4b.maps.render.ViewState;
import com.google.android.m4b.maps.vectortile.GeoPoint;
import com.google.android.m4b.maps.view.DrawState;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Forwards layer calls to a list of overlay items.
 * <p>
 * Only the item that accepted the last press is told about the release.
 */
public final class OverlayGroup extends Layer {

  private final Vector<OverlayItem> items;
  /**
   * Set only when an item accepts a press, and cleared only by onRelease.
   */
  private OverlayItem activeItem;

  /**
   * Pops the projection matrix pushed in draw, then the modelview matrix, and leaves modelview as
   * the current mode.
   */
  private static void popMatrices(DrawContext drawContext) {
    GL10 gl = drawContext.getGl();
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glPopMatrix();
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glPopMatrix();
  }

  /**
   * Constructor.
   */
  public OverlayGroup() {
    items = new Vector<OverlayItem>();
  }

  @Override
  public void draw(DrawContext drawContext, DrawState drawState,
      RenderState renderState) {
    if (items.isEmpty()) {
      return; // Avoid setting up matrices and do nothing.
    }

    // Overlay Items are drawn on a 2D plane with 1:1 pixel per unit,
    // with an origin in the lower-left.

    synchronized (items) {
      for (OverlayItem item : items) {
      }
      GL10 gl = drawContext.getGl();
      // Pushes onto whichever stack is current. popMatrices pops the modelview stack, so the mode
      // is expected to be modelview on entry.
      gl.glPushMatrix();

      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glPushMatrix();
      gl.glLoadIdentity();

      // With a 480 by 800 surface, (0, 0) lands on the bottom-left corner and (480, 800) on the
      // top-right; z must lie within -1 to 1.
      gl.glOrthof(0, drawState.getWidth(), 0, drawState.getHeight(), -1, 1);
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();

      // Restores the matrices even if an item throws, so later layers keep their own projection.
      try {
        for (OverlayItem item : items) {
          item.draw(drawContext, drawState, renderState);
        }
      } finally {
        popMatrices(drawContext);
      }
    }
  }

  /**
   * Offers the press to the items; the first item that accepts it becomes
   * the active item.
   */
  @Override
  public boolean onPress(float x, float y, DrawState drawState) {
    // Items later in the list never see a press that an earlier item took.
    for (OverlayItem item : items) {
      if (item.onPress(x, y, drawState)) {
        activeItem = item;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onMove(float x, float y, DrawState drawState) {
    // Moves go to the first item that accepts them, which is not necessarily the item holding the
    // press.
    for (OverlayItem item : items) {
      if (item.onMove(x, y, drawState)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Passes the release to the active item only, and clears it.
   */
  @Override
  public void onRelease() {
    if (activeItem != null) {
      activeItem.onRelease();
      activeItem = null;
    }
  }

  @Override
  public boolean onCancel() {
    for (OverlayItem item : items) {
      if (item.onCancel()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onLongPress(float x, float y, GeoPoint location, DrawState drawState) {
    for (OverlayItem item : items) {
      if (item.onLongPress(x, y, location, drawState)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public LayerType getLayerType() {
    return LayerType.HEADS_UP_DISPLAY;
  }

  /**
   * Updates every item, then returns the result of the base update.
   */
  @Override
  public boolean update(DrawState drawState, DrawContext drawContext) {
    // The items' own update results are ignored.
    for (OverlayItem item : items) {
      item.update(drawState, drawContext);
    }
    return super.update(drawState, drawContext);
  }

  /**
   * @return true iff one of the items used the event.
   */
  @Override
  public boolean onTap(float x, float y, GeoPoint location, DrawState drawState) {
    for (OverlayItem item : items) {
      if (item.onTap(x, y, location, drawState)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void resetGl(DrawContext drawContext) {
    for (OverlayItem item : items) {
      item.resetGl(drawContext);
    }
  }

  @Override
  public void setViewState(DrawContext drawContext, ViewState viewState) {
    for (OverlayItem item : items) {
      item.setViewState(drawContext, viewState);
    }
  }
}
