/*
 * Draws a rectangle outline around the currently bound four-vertex quad when the base layer's
 * category has one. setupOutline reads the category, applies its outline settings and sets the
 * static ready flag. Each later draw on the shared INSTANCE consults that flag, so setupOutline
 * must run before drawing.
 */
package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.vectortile.Category;
import com.google.android.m4b.maps.render.RenderPass;
import com.google.android.m4b.maps.render.RenderState;
import com.google.android.m4b.maps.render.TypedLayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws line outlines for the category of the base layer.
 *
 */
public final class OutlineLayer implements Renderable {

  /** Shared instance; the outline state is static */
  static final OutlineLayer INSTANCE = new OutlineLayer();

  /** Whether the current category has an outline */
  private static boolean ready = false;

  /** Perimeter order of the four vertices bound in triangle-strip order */
  private static final ShortBuffer OUTLINE_ORDER = createOutlineOrder();

  private static ShortBuffer createOutlineOrder() {
    // Direct, native-order storage of 4 shorts (8 bytes) so GL can read the indices as
    // GL_UNSIGNED_SHORT. Resetting position to 0 makes GL start at the first index.
    ShortBuffer order = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).asShortBuffer();
    // The vertices are bound in strip order (0,0),(0,v),(v,0),(v,v); visiting 0,1,3,2 walks the
    // rectangle's edge instead of its diagonal.
    order.put(new short[] {0, 1, 3, 2});
    order.position(0);
    return order;
  }

  @Override
  public void prepare(DrawContext dc) {}

  @Override
  public void release(DrawContext dc) {}

  public static void restoreState(DrawContext dc) {
    // Draws one full quad with the label and outline textures bound at full white, bracketed by
    // pushFullState and popState.
    dc.pushFullState();
    dc.getGl().glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
    dc.program.use(dc);
    dc.bindLabelTexture();
    dc.bindOutlineTexture();
    dc.getGl().glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    dc.popState();
  }

  @Override
  public void draw(DrawContext dc, DrawState ds, RenderPass pass) {
    if (ready) {
      dc.getGl().glDrawElements(GL10.GL_LINE_LOOP, 4, GL10.GL_UNSIGNED_SHORT, OUTLINE_ORDER);
    }
  }

  public static void setupOutline(DrawContext dc, RenderState rs) {
    GL10 gl = dc.getGl();
    TypedLayer layer = (TypedLayer) rs.getLayerHolder().getBaseLayer();
    Category category = layer.getCategory();
    // The flag is static, so the last category seen here decides for every later draw until the
    // next call.
    ready = category.hasOutline();
    if (ready) {
      category.applyOutline(gl);
      gl.glLineWidth(5.0f);
      dc.outlineProgram.use(dc);
    }
  }
}
