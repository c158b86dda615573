/*
 * Contract for a drawable map layer built over a tile. Besides the Renderable prepare and release,
 * a layer reports its tile, priority, order, level, counts, readiness and emptiness. It receives
 * features through setItems, styling through setStyle and setTags, plus visibility and a start
 * time. It draws singly or in a batch. EmptyLayer is a do-nothing implementation.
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

public interface OverlayLayer extends Renderable {

  int getPriority(DrawState ds, LayerType layerType);

  void setItems(int type, Collection features);

  void setStartTime(long startTime);

  public void draw(DrawContext dc, DrawState ds, RenderState rs);

  void setStyle(Theme theme);

  void setTags(Collection<String> tags);

  void setVisible(boolean visible);

  boolean isReady();

  boolean contains(Clock clock);

  boolean accepts(RankMergingIterator rmi);

  Tile getTileInfo();

  @Override
  void prepare(DrawContext dc);

  void drawBatch(DrawContext dc, DrawState ds, RenderState rs);

  boolean remove(Clock clock);

  @Override
  void release(DrawContext dc);

  boolean isEmpty();

  void invalidate();

  int getLevel();

  int getCount();

  int getOrder();
}
