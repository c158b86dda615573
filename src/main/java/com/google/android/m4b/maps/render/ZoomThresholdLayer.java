/*
 * Draws a base tile layer only while the view's zoom level is below zoomThreshold. shouldUpdate
 * records in aboveThreshold whether the last check fell at or above the threshold, skipping the
 * base layer's update in that case. draw reads that flag: once the zoom is back below the
 * threshold, it first runs the skipped update and then draws.
 */
package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.fetch.TileFetcher;
import com.google.android.m4b.maps.opengl.DrawContext;
import com.google.android.m4b.maps.tile.TileSource;
import com.google.android.m4b.maps.util.TileSink;

/**
 * A tile layer that is only drawn while the view's zoom level is below a threshold.
 */
public final class ZoomThresholdLayer extends BaseLayer {
  
  /**
   * True when the last shouldUpdate call found the zoom at or above the threshold and skipped the
   * base update.
   */
  private boolean aboveThreshold;
  /**
   * Set to 30 by the constructor.
   */
  private float zoomThreshold;
  
  ZoomThresholdLayer(TileSource name,
      TileFetcher fetchCore,
      int minTilingPixels, int maxTilingPixels, int textureCoordDepth,
                     Layer.Type type,
                     int minTextureSize, boolean loadAllBaseLevels,
                     boolean loadAllOverlays,
                     boolean forceBaselinePreload, boolean forceBaseline,
                     boolean preferInterlacedPreload, TileSink tileSink) {
      super(name.getName(), name, fetchCore, minTilingPixels, maxTilingPixels, 0,
          type, 256, 256, false, true, false,
          false, false, false, tileSink);
    aboveThreshold = false;
    zoomThreshold = 30f;    
  }
  
  @Override
  public boolean shouldUpdate(DrawState state, DrawContext drawContext) {
    if (state.getZoomLevel() < zoomThreshold) {
      aboveThreshold = false;
      return super.shouldUpdate(state, drawContext);      
    }
    // At or above the threshold, returns true without consulting the base layer.
    aboveThreshold = true;
    return true;
  }

  @Override
  protected final TileLayer.Mode getMode() {
    return TileLayer.Mode.DEFAULT;
  }

  @Override
  public void draw(DrawContext drawContext, DrawState state, LayerContext layerContext) {
    if (state.getZoomLevel() < zoomThreshold) {
      if(aboveThreshold) {
        // Runs the base update that shouldUpdate skipped before drawing.
        super.shouldUpdate(state, drawContext);
      }
      super.draw(drawContext, state, layerContext);
      return;
    }        
    drawSkipped = true;
  }
}
