package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.time.Clock;
import com.google.android.m4b.maps.labeling.Theme;
import com.google.android.m4b.maps.render.LayerType;
import com.google.android.m4b.maps.render.MatrixHelper;
import com.google.android.m4b.maps.render.RankMergingIterator;
import com.google.android.m4b.maps.render.RenderPass;
import com.google.android.m4b.maps.vectortile.BoundingBox;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.buffer.CornerBuffer;

import java.util.Collection;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a small quad at the corner of a tile.
 */
public final class BillboardQuad
    implements OverlayLayer {

  /**
   * The tile for this vector data overlay.
   */
  private final Tile map;

  /**
   * Bounds of the tile.
   */
  private final BoundingBox projection;

  /**
   * Local buffer to store the 4 corners of this quad.
   */
  private final CornerBuffer corners = new CornerBuffer(4);

  /**
   * Construct an instance to draw a quad of the given size at the tile corner.
   */
  public BillboardQuad(final Tile tile, final int size) {
    this.map = tile;
    this.projection = tile.getBounds();

    // The multiply comes before the divide to keep precision: size 32 gives 0x10000, size 8 gives
    // 0x4000. Size must stay below 32768 or the product overflows int.
    int offset = size * 0x10000 / 32;
    // The order (0,0), (0,o), (o,0), (o,o) lets the four-vertex triangle strip in draw() cover the
    // square with two triangles.
    corners.add(0, 0);
    corners.add(0, offset);
    corners.add(offset, 0);
    corners.add(offset, offset);
  }

  @Override
  public int getLevel() {
    return -1;
  }

  @Override
  public void prepare(final DrawContext context) {
    // Nothing to prepare.
  }

  @Override
  public void release(final DrawContext context) {
    // Nothing to release.
  }

  @Override
  public void setStartTime(final long frameTimeMillis) {
    // Nothing here, this doesn't fade in.
  }

  @Override
  public void setItems(final int version, Collection<Object> drawList) {
    // Nothing here, this just displays a simple quad.
  }

  @Override
  public void setTags(Collection<String> matched) {
    // Nothing here, this just displays a simple quad.
  }

  @Override
  public void setStyle(final Theme style) {
    // Nothing here, this just displays a simple quad.
  }

  @Override
  public void setVisible(final boolean visibility) {
    // Nothing here, this just displays a simple quad.
  }

  @Override
  public int getCount() {
    return corners.count();
  }

  @Override
  public int getOrder() {
    return corners.order();
  }

  @Override
  public int getPriority(final DrawState state, final LayerType layer) {
    // AMBIENT layers get priority 0, all others 1.
    if (layer == LayerType.AMBIENT) {
      return 0;
    }
    return 1;
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public void invalidate() {
    // Nothing to invalidate.
  }

  @Override
  public void drawBatch(final DrawContext context, final DrawState state,
      final RenderPass feature) {
    // Only levels 1 and below set up this state.
    if (feature.getLevel() > 1) {
      return;
    }
    GL10 gl = context.getGl();
    // Source color is added unscaled and the destination is scaled by one minus source alpha, the
    // blend for premultiplied alpha.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    // REPLACE takes the texture color as is and ignores the current color.
    gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

    context.beginTextured();
    context.quad.bind(context);
    context.getCoordBuffer().setStride(4 * 5).bind(gl);
  }

  @Override
  public void draw(final DrawContext context, final DrawState state,
      final RenderPass feature) {
    GL10 gl = context.getGl();
    // Push and pop keep this tile's transform from reaching later draws.
    gl.glPushMatrix();
    MatrixHelper.setup(context, state, projection.getMin(),
        projection.getWidth());

    corners.draw(context);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

    gl.glPopMatrix();
  }

  @Override
  public boolean accepts(final RankMergingIterator merge) {
    return false;
  }

  @Override
  public boolean contains(final Clock expire) {
    return false;
  }

  @Override
  public boolean remove(final Clock expire) {
    return false;
  }

  @Override
  public Tile getTileInfo() {
    return map;
  }
}
