package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.opengl.DrawContext;
import com.google.android.m4b.maps.opengl.GlUtil;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * A simple layer that fills the backdrop of a map view with
 * a solid color. The colors are indexed by LayerType.
 */
public class ColorLayer extends Layer {

  /**
   * A table of colors, indexed by LayerType index.
   */
  private int[] colorByType;
  private Layer.Type type;
  
  public ColorLayer(Layer.Type type) {
    // One slot per index from 0 to MAX_INDEX. The entries start at zero, and a zero entry draws
    // nothing.
    colorByType = new int[LayerType.MAX_INDEX + 1];
    this.type = type;
  }
  
  /**
   * Sets the entry for the given layer type to Integer.MIN_VALUE; the color
   * argument is not used.
   */
  public final void disableType(LayerType mode, int color) {
    colorByType[mode.getIndex()] = Integer.MIN_VALUE;
  }

  public void fillColors(int color) {
    // Every entry is overwritten, including those set by disableType.
    Arrays.fill(colorByType, color);
  }
  
  @Override
  public final Layer.Type getType() {
    return type;
  }

  @Override
  public final void draw(DrawContext drawContext, DrawState state, LayerContext layerContext) {
    // The fill runs only on passes at or below zero, and only when this type's color is nonzero.
    int colorValue = colorByType[layerContext.getLayerType().getIndex()];
    // Fill the whole view with the color of the current layer type.
    if ((layerContext.getPass() <= 0) && (colorValue != 0)) {
      GL10 gl = drawContext.getGL();
      gl.glPushMatrix();
      // Resetting the matrix makes the fill ignore the camera; push and pop restore the caller's
      // matrix.
      gl.glLoadIdentity();
      gl.glTranslatef(0, 0, -1);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      GlUtil.setColor(gl, colorValue);
      drawContext.quadVertices.bind(drawContext);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glPopMatrix();
    }
  }
}
