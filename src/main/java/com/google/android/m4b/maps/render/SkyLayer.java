package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.TileBounds;

import javax.microedition.khronos.opengles.GL10;

/**
 * A layer that draws colors at the top of the view. Note that this doesn't
 * actually draw a sky -- it just implements a colored bar.
 */
public final class SkyLayer extends Layer {
  /**
   * Tangents of 5 and 3 degrees, given in radians; HYBRID uses the shallower one.
   */
  private static final float steepAngleTan = (float) Math.tan(0.08726646259971647);
  private static final float shallowAngleTan = (float) Math.tan(0.05235987755982989);

  private int zoomLevel = 1;
  private Point2 projection;
  private LayerType mode = LayerType.NONE;
  private final Point2 leftEdge = new Point2();
  private final Point2 rightEdge = new Point2();
  private boolean dirty;

  private final com.google.android.m4b.maps.buffer.VertexBuffer vertices = new com.google.android.m4b.maps.buffer.VertexBuffer(6);
  private final com.google.android.m4b.maps.buffer.ColorBuffer dayColors = new com.google.android.m4b.maps.buffer.ColorBuffer(6);
  private final com.google.android.m4b.maps.buffer.ColorBuffer nightColors;

  public SkyLayer() {
    int dayTopColor = packRgb(ColorTable.getColors(LayerType.NORMAL));
    dayColors.addColor(dayTopColor, 2);
    // Two vertices get the packed color and four get it with the low byte set, six in total, which
    // matches the buffer size.
    dayColors.addColor(dayTopColor | 0xff, 4);

    nightColors = new com.google.android.m4b.maps.buffer.ColorBuffer(6);
    int nightTopColor = packRgb(ColorTable.getColors(LayerType.NIGHT));
    nightColors.addColor(nightTopColor, 2);
    nightColors.addColor(nightTopColor | 0xff, 4);
  }

  @Override
  public void draw(com.google.android.m4b.maps.opengl.DrawContext drawContext, DrawState viewState, LayerContext layerContext) {
    boolean modeChanged;
    {
      LayerType layerMode = layerContext.getLayerType();
      // dirty is set by every shouldUpdate, so the geometry is rebuilt on the next draw and
      // whenever the layer type changes.
      modeChanged = dirty || (layerMode != mode);
      if (modeChanged) {
        mode = layerMode;
        dirty = false;
      }
    }

    if (modeChanged) {
      LayerType layerMode = layerContext.getLayerType();
      // After the reset, an empty buffer means nothing is drawn. NONE, RASTER_ONLY, no tilt, or
      // too little tilt all leave it empty.
      vertices.reset(drawContext);
      if ((layerMode != LayerType.NONE) && (layerMode != LayerType.RASTER_ONLY)) {
        // Compute the view's tilt along with a ramp-out for the sky.
        float viewAngle = viewState.getTilt();
        if (viewAngle != 0.0f) {
          float maxTilt = DrawState.getMaxTilt(viewState.getTarget().getY());
          float minTilt = maxTilt - (layerMode == LayerType.HYBRID ? 3f : 5f);

          // The sky is only built when the camera tilt plus half the field
          // of view goes beyond minTilt.
          float halfFov = viewState.getFieldOfView() * (0.5f);
          // For example, with maxTilt 60 the normal minTilt is 55. Tilt 45 plus a half field of
          // view of 15 gives 60, so the sky is built; tilt 30 gives 45, so it is not.
          if (!(viewAngle + halfFov <= minTilt)) {
            // Generate a top tile at the zoom level of the minTilt pitch view.
            zoomLevel = (int) viewState.getZoom();
            TileBounds topTile =
                (TileBounds) viewState.withTilt(minTilt).getBounds();
            projection = topTile.getMin();
            leftEdge.set(0, 0);
            // Vertices are relative to the top tile's minimum, which is the origin given to
            // applyTileMatrix.
            Point2.subtract(topTile.getMax(), projection, rightEdge);

            // Three left and right pairs make a triangle strip of two quads.
            vertices.addVertex(leftEdge, zoomLevel);
            vertices.addVertex(rightEdge, zoomLevel);
            // Offset the edge by the distance to the view target, scaled by
            // the cutoff slope of the current mode.
            float slope = layerMode == LayerType.HYBRID ? shallowAngleTan : steepAngleTan;
            int vdx = (int) (slope * projection.distanceTo(viewState.getTarget()));
            leftEdge.offset(vdx);
            rightEdge.offset(vdx);
            vertices.addVertex(leftEdge, zoomLevel);
            vertices.addVertex(rightEdge, zoomLevel);
            leftEdge.offset(zoomLevel);
            rightEdge.offset(zoomLevel);
            vertices.addVertex(leftEdge, zoomLevel);
            vertices.addVertex(rightEdge, zoomLevel);
          }
        }
      }
    }

    if (vertices.getVertexCount() == 0) {
      return;
    }

    GL10 gl = drawContext.getGL();

    gl.glPushMatrix();
    MatrixHelper.applyTileMatrix(drawContext, viewState, projection, zoomLevel);

    drawContext.enableBlending();
    drawContext.disableDepthTest();
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    vertices.bind(drawContext);
    // Colors follow the layer type at draw time, not the type the geometry was built for.
    if (layerContext.getLayerType() == LayerType.NIGHT) {
      nightColors.bind(drawContext);
    } else {
      dayColors.bind(drawContext);
    }
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.getVertexCount());
    gl.glPopMatrix();
  }

  @Override
  public Layer.Type getType() {
    return Layer.Type.SKY;
  }

  @Override
  public boolean shouldUpdate(DrawState drawState,
      com.google.android.m4b.maps.opengl.DrawContext drawContext) {
    // Rebuild the sky geometry on the next draw.
    dirty = true;
    return true;
  }

  /**
   * Pack the first three values of a color array into a four byte integer,
   * maintaining the natural order.
   */
  private static int packRgb(int[] rgba) {
    int r = (rgba[0] & 0xff00) << 16;
    int g = (rgba[1] & 0xff00) << 8;
    int b = rgba[2] & 0xff00;
    return r | g | b;
  }
}
