/*
 * A do-nothing OverlayLayer. Its boolean queries (accepts, isReady, contains, isEmpty, remove) all
 * return false, and its counts, priority and order return 0. Its drawing, lifecycle and setter
 * methods have empty bodies, so it can stand in wherever a layer reference must not be null.
 */
package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.render.LayerType;
import com.google.android.m4b.maps.render.RankMergingIterator;
import com.google.android.m4b.maps.render.RenderState;
import com.google.android.m4b.maps.labeling.Theme;
import com.google.android.m4b.maps.time.Clock;
import com.google.android.m4b.maps.view.DrawState;

import java.util.Collection;

public final class EmptyLayer implements OverlayLayer {

  /**
   * Each instance builds its own tile at (0, 0, 0), so getTileInfo never returns null.
   */
  private final Tile tileInfo = new Tile(0, 0, 0);

  @Override
  public Tile getTileInfo() {
    return tileInfo;
  }

  @Override
  public int getPriority(DrawState ds, LayerType layerType) {
    return 0;
  }

  @Override
  public boolean accepts(RankMergingIterator rmi) {
    return false;
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public boolean contains(Clock clock) {
    return false;
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public int getOrder() {
    return 0;
  }

  @Override
  public int getLevel() {
    // Returns -1 rather than the 0 that the other integer queries give.
    return -1;
  }

  @Override
  public void draw(DrawContext dc, DrawState ds, RenderState rs) {}

  @Override
  public void drawBatch(DrawContext dc, DrawState ds, RenderState rs) {}

  @Override
  public void prepare(DrawContext dc) {}

  @Override
  public void release(DrawContext dc) {}

  @Override
  public void invalidate() {}

  @Override
  public void setItems(int priority, Collection features) {}

  @Override
  public void setVisible(boolean visible) {
  }

  @Override
  public void setStartTime(long startTime) {}

  @Override
  public void setStyle(Theme theme) {}

  @Override
  public void setTags(Collection<String> tags) {}

  @Override
  public boolean remove(Clock clock) {
    return false;
  }
}
