package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.render.RenderPass;

/**
 * Implemented by objects that can be prepared, drawn and released.
 */
public interface Renderable {
  /**
   * Allocate all OpenGL resources required for the objects in this instance.
   * @param context The GL state used for allocation.
   */
  void prepare(DrawContext context);

  /**
   * Release all OpenGL resources currently allocated for this instance.
   * @param context The GL state used for allocation.
   */
  void release(DrawContext context);

  /**
   * Draw this instance for the given pass.
   */
  void draw(DrawContext context, DrawState state,
    RenderPass feature);
}
