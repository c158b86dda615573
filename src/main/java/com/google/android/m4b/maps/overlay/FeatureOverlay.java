package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.time.Clock;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.labeling.Theme;
import com.google.android.m4b.maps.render.LayerType;
import com.google.android.m4b.maps.render.MatrixHelper;
import com.google.android.m4b.maps.render.RankMergingIterator;
import com.google.android.m4b.maps.render.RenderPass;
import com.google.android.m4b.maps.render.VectorJni;
import com.google.android.m4b.maps.vectortile.BoundingBox;
import com.google.android.m4b.maps.vectortile.Category;
import com.google.android.m4b.maps.vectortile.LabeledTileData;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.TileData;
import com.google.android.m4b.maps.vectortile.TileData2;
import com.google.android.m4b.maps.vectortile.Tile;

import java.util.Collection;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the bitmap and the outline layer of one tile.
 */
public final class FeatureOverlay
    implements OverlayLayer {

  /**
   * The tile for this vector data overlay.
   */
  private final Tile source;

  /**
   * The category of this tile's data.
   */
  private final Category layout;

  /**
   * Feature names of this tile.
   */
  private String[] names;

  /**
   * Label strings of this tile.
   */
  private String[] labels;

  /**
   * This is the order of the vector content in this overlay.
   */
  private int order;

  /**
   * The bitmap drawn for this tile, if any.
   */
  private BitmapTile marker;

  /**
   * Matrix settings for our projection.
   */
  private final float[] tmpPoint = new float[4];

  /**
   * Records from the labeled tile data.
   */
  private List<TileData2> pending;

  /**
   * Pending mesh, released and cleared on prepare and release.
   */
  private DeferredDraw pendingMesh;

  /**
   * Bounds of the tile.
   */
  private final BoundingBox map;

  /**
   * Time of the draw state the matrix settings were last computed for.
   */
  private long lastFrame = 0;

  private FeatureOverlay(final Tile tile, final Category category) {
    this.source = tile;
    this.layout = category;
    this.map = tile.getBounds();
  }

  /**
   * Creates an overlay for the given tile data.
   */
  public static FeatureOverlay create(final TileData tile,
      final DrawContext context) {
    FeatureOverlay instance =
        new FeatureOverlay(tile.getTile(), tile.getCategory());
    if (tile instanceof LabeledTileData) {
      LabeledTileData lt = (LabeledTileData) tile;
      instance.marker =
          BitmapTile.createFromBytes(
              lt.getBitmapData(), instance.source, context);
      instance.names = lt.getNames();
      instance.labels = lt.getLabels();
      instance.order = lt.getOrder();
      instance.pending = lt.getRecords();
    } else {
      // Unlabeled data gets empty arrays, so setItems and setTags add nothing. There is no marker
      // and the level is -1.
      instance.names = new String[0];
      instance.labels = new String[0];
      instance.order = -1;
    }
    return instance;
  }

  @Override
  public void prepare(final DrawContext context) {
    if (marker != null) {
      marker.prepare(context);
    }
    // A pending mesh is prepared once and then dropped. release also drops a mesh that was never
    // prepared.
    if (pendingMesh != null) {
      pendingMesh.prepare(context);
      pendingMesh = null;
    }
  }

  @Override
  public void release(final DrawContext context) {
    if (marker != null) {
      marker.release(context);
    }
    if (pendingMesh != null) {
      pendingMesh.release(context);
      pendingMesh = null;
    }
  }

  @Override
  public int getCount() {
    if (marker == null) {
      return 0;
    }
    return marker.getVertexCount();
  }

  @Override
  public int getOrder() {
    if (marker != null) {
      // Base 136 plus the bitmap's byte count when there is one.
      return 136 + marker.getByteCount();
    }
    return 136;
  }

  @Override
  public int getLevel() {
    return order;
  }

  @Override
  public void setStartTime(final long frameTimeMillis) {
    if (marker != null) {
      marker.setStartTime(frameTimeMillis);
    }
  }

  @Override
  public void setItems(final int version, Collection<Object> drawList) {
    // Adds names only; labels go to setTags.
    for (String label : names) {
      drawList.add(label);
    }
  }

  @Override
  public void setTags(Collection<String> matched) {
    for (String label : labels) {
      matched.add(label);
    }
  }

  @Override
  public void setStyle(final Theme style) {
    // Nothing to do.
  }

  @Override
  public void setVisible(final boolean visibility) {
    // Nothing to do.
  }

  @Override
  public boolean isReady() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    if (marker != null) {
      // With a marker, the overlay is empty while its bitmap is pending. Without one it is never
      // empty.
      return marker.isPending();
    }
    return false;
  }

  @Override
  public void invalidate() {
    if (marker != null) {
      marker.markLoaded();
    }
  }

  @Override
  public void drawBatch(final DrawContext context, final DrawState state,
      final RenderPass feature) {
    BitmapTile.setupGl(context);
  }

  @Override
  public void draw(final DrawContext context, final DrawState state,
      final RenderPass feature) {
    // Level 1 needs a marker. Other levels go on without one.
    if (marker == null && feature.getLevel() == 1) {
      return;
    }
    GL10 gl = context.getGl();

    gl.glPushMatrix();
    // Matrix values are recomputed only when the frame time changes. Other passes in the same
    // frame reuse tmpPoint.
    if (state.getTime() != lastFrame) {
      lastFrame = state.getTime();

      Point2 origin = map.getMin();
      // When not animating, rotated or tilted and at an integral zoom level,
      // align the origin to the nearest pixel.
      if (!state.isAnimating()
          && state.getRotation() == 0.0f
          && state.getTilt() == 0.0f
          && state.getZoom() == (int) state.getZoom()) {
        // Projecting, rounding to whole pixels and mapping back puts the tile origin exactly on a
        // pixel.
        state.projectTo(origin, context.screenPoint);
        origin = state.fromScreen(
            Math.round(context.screenPoint[0]),
            Math.round(context.screenPoint[1]));
      }
      MatrixHelper.setup(context, state, origin, map.getWidth(), tmpPoint);
    }
    // Applied on every draw, including when the cached values are reused.
    MatrixHelper.apply(gl, tmpPoint);

    if (feature.getLevel() == 1) {
      // marker is non-null here because of the early return above.
      marker.draw(context, state, feature);
    } else if (feature.getLevel() == 15) {
      OutlineLayer.INSTANCE.draw(context, state, feature);
    }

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
  public int getPriority(final DrawState state, final LayerType layer) {
    boolean optimize = VectorJni.optimize;
    // 2 with a bitmap, otherwise 0.
    if (marker != null) {
      return 2;
    }
    return 0;
  }

  @Override
  public Tile getTileInfo() {
    return source;
  }
}
